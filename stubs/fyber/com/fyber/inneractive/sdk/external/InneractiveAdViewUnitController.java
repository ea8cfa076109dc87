// Stand-in for the Fyber Marketplace ad SDK (com.fyber.inneractive.sdk.external): only what the Fyber adapter calls.
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

/** Puts the banner in the given view; the impression counts once the banner is on a window; a tap is a click. */
public class InneractiveAdViewUnitController extends InneractiveUnitController {
    public void bindView(ViewGroup container) {
        InneractiveAdSpot boundSpot = spot;
        View ad = new View(container.getContext());
        ad.setContentDescription("Fyber banner");
        ad.setOnClickListener(clicked -> {
            if (getEventsListener() instanceof InneractiveAdViewEventsListener) {
                ((InneractiveAdViewEventsListener) getEventsListener()).onAdClicked(boundSpot);
            }
        });
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                if (getEventsListener() instanceof InneractiveAdViewEventsListener) {
                    ((InneractiveAdViewEventsListener) getEventsListener()).onAdImpression(boundSpot);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
