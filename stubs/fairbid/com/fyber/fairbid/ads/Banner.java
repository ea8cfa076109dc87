// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.internal.Exchange;
import com.fyber.fairbid.internal.Fill;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Banners by placement: the first show of a placement requests its ad, later shows put the same ad
 * back until it is destroyed; hiding takes it off the screen. A tap on it is a click.
 */
public final class Banner {
    private static volatile BannerListener listener;
    private static final Map<String, Placed> BANNERS = new ConcurrentHashMap<>();

    private static final class Placed {
        final Fill fill;
        final View view;

        Placed(Fill fill, View view) {
            this.fill = fill;
            this.view = view;
        }
    }

    private Banner() {
    }

    public static void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void show(String placementId, BannerOptions options, Activity activity) {
        Placed placed = placementId == null ? null : BANNERS.get(placementId);
        boolean requested = placed == null;
        if (requested && activity != null) {
            Fill fill = Exchange.auction(PlacementType.BANNER, placementId, UUID.randomUUID().toString());
            if (fill != null) {
                // A plain blank view stands for the creative, and nothing loads or refreshes,
                // whereas FairBid renders the ad and refreshes it.
                View view = new View(activity);
                view.setContentDescription("FairBid banner " + placementId);
                view.setOnClickListener(clicked -> notify(current -> current.onClick(placementId)));
                placed = new Placed(fill, view);
                BANNERS.put(placementId, placed);
            }
        }
        // With no container, the blank view fills the activity's content view, unlike FairBid's
        // default of a banner docked at the bottom.
        ViewGroup container = options != null && options.getContainer() != null
            ? options.getContainer()
            : activity == null ? null : activity.findViewById(android.R.id.content);
        if (placed == null || container == null) {
            notify(current -> current.onError(placementId, new BannerError("no banner for placement " + placementId)));
            return;
        }
        detach(placed.view);
        container.addView(placed.view, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Fill fill = placed.fill;
        notify(current -> {
            if (requested) {
                current.onRequestStart(placementId, fill.getRequestId());
                current.onLoad(placementId);
            }
            current.onShow(placementId, fill);
        });
    }

    public static void hide(String placementId) {
        Placed placed = BANNERS.get(placementId);
        if (placed != null) {
            detach(placed.view);
        }
    }

    public static void destroy(String placementId) {
        Placed placed = BANNERS.remove(placementId);
        if (placed != null) {
            detach(placed.view);
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private interface Event {
        void send(BannerListener listener);
    }

    private static void notify(Event event) {
        Exchange.post(() -> {
            BannerListener current = listener;
            if (current != null) {
                event.send(current);
            }
        });
    }
}
