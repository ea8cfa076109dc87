// Stand-in for the Mintegral ad SDK (com.mbridge.msdk): only what the Mintegral adapters call.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.UnitAd;

/** An interstitial: it plays through shown, clicked, completed, end card, closed. */
abstract class InterstitialAd extends UnitAd<NewInterstitialListener> {
    InterstitialAd(Context context, String placementId, String unitId) {
        super(unitId);
    }

    @Override
    protected void onLoaded(NewInterstitialListener listener) {
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void onLoadFailed(NewInterstitialListener listener, String errorMsg) {
        listener.onResourceLoadFail(ids, errorMsg);
    }

    @Override
    protected void onPlayed(NewInterstitialListener listener) {
        listener.onAdShow(ids);
        listener.onAdClicked(ids);
        listener.onVideoComplete(ids);
        listener.onEndcardShow(ids);
        listener.onAdClose(ids, new RewardInfo(true));
    }

    @Override
    protected void onShowFailed(NewInterstitialListener listener, String errorMsg) {
        listener.onShowFail(ids, errorMsg);
    }
}
