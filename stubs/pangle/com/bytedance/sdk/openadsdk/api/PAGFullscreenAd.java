// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): only what the Pangle adapters call.
package com.bytedance.sdk.openadsdk.api;

import android.app.Activity;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

/** A filled fullscreen ad with its bid price: shown once, it plays through, telling its interaction listener. */
public abstract class PAGFullscreenAd<L> {
    private final Map<String, Object> mediaExtraInfo;
    private L adInteractionListener;
    private Double winPrice;
    private boolean shown;

    protected PAGFullscreenAd(double price) {
        mediaExtraInfo = Collections.singletonMap("price", (Object) price);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void win(Double price) {
        winPrice = price;
    }

    public L getAdInteractionListener() {
        return adInteractionListener;
    }

    public void setAdInteractionListener(L listener) {
        adInteractionListener = listener;
    }

    public void show(Activity activity) {
        if (shown || activity == null || activity.isFinishing()) {
            return;
        }
        shown = true;
        play();
    }

    /** The ad's steps, from shown to dismissed. */
    protected abstract void play();

    /** Tells the listener of the moment, if any, one step. */
    protected void tell(Consumer<L> step) {
        L listener = adInteractionListener;
        if (listener != null) {
            step.accept(listener);
        }
    }
}
