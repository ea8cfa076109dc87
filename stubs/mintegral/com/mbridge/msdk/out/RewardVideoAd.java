// Stand-in for the Mintegral ad SDK (com.mbridge.msdk): only what the Mintegral adapters call.
package com.mbridge.msdk.out;

import android.content.Context;

/** A rewarded video: it plays through shown, clicked, completed, end card, closed with the reward. */
abstract class RewardVideoAd extends UnitAd<RewardVideoListener> {
    RewardVideoAd(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        listen(listener);
    }

    @Override
    protected void onLoaded(RewardVideoListener listener) {
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void onLoadFailed(RewardVideoListener listener, String errorMsg) {
        listener.onVideoLoadFail(ids, errorMsg);
    }

    @Override
    protected void onPlayed(RewardVideoListener listener) {
        listener.onAdShow(ids);
        listener.onVideoAdClicked(ids);
        listener.onVideoComplete(ids);
        listener.onEndcardShow(ids);
        listener.onAdClose(ids, new RewardInfo(true));
    }

    @Override
    protected void onShowFailed(RewardVideoListener listener, String errorMsg) {
        listener.onShowFail(ids, errorMsg);
    }
}
