// Stand-in for the ironSource ad SDK in demand-only mode (com.ironsource.mediationsdk): only what the ironSource adapter calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves the instances of the ad units it was initialised for. Instance ids are numbers: an instance
 * of another id has no ads. An ad loaded for an instance shows once: opened, clicked, rewarded for a
 * rewarded video, closed. Listeners hear on the main thread.
 */
public final class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO,
        BANNER
    }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<AD_UNIT> adUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new HashMap<>();
    private static final Map<String, String> metaData = new HashMap<>();
    private static String appKey;
    private static String mediationType;
    private static Boolean consent;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    public static synchronized void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
        if (context == null || appKey == null || appKey.trim().isEmpty()) {
            return;
        }
        IronSource.appKey = appKey;
        IronSource.adUnits.addAll(Arrays.asList(adUnits));
    }

    public static synchronized void setMediationType(String mediationType) {
        IronSource.mediationType = mediationType;
    }

    /**
     * Consent, like the mediation type and the metadata, is only stored here and read by nothing
     * in this stub, whereas ironSource applies consent and metadata to its ad requests.
     */
    public static synchronized void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    /** A token for the mediation server's auction, null before initialisation. */
    public static synchronized String getISDemandOnlyBiddingData(Context context) {
        if (context == null || appKey == null) {
            return null;
        }
        return appKey + ":" + UUID.randomUUID();
    }

    public static synchronized void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static synchronized void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        loadInterstitial(activity, instanceId, null);
    }

    public static void loadISDemandOnlyInterstitialWithAdm(Activity activity, String instanceId, String adm) {
        loadInterstitial(activity, instanceId, adm);
    }

    public static synchronized boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return interstitials.contains(instanceId);
    }

    public static synchronized void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        if (!interstitials.remove(instanceId)) {
            post(() -> listener.onInterstitialAdShowFailed(instanceId, notLoaded(instanceId)));
            return;
        }
        // Every show here fires open, click and close at once, whereas ironSource reports a click
        // only when the user taps the ad.
        post(() -> {
            listener.onInterstitialAdOpened(instanceId);
            listener.onInterstitialAdClicked(instanceId);
            listener.onInterstitialAdClosed(instanceId);
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        loadRewardedVideo(activity, instanceId, null);
    }

    public static void loadISDemandOnlyRewardedVideoWithAdm(Activity activity, String instanceId, String adm) {
        loadRewardedVideo(activity, instanceId, adm);
    }

    public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return rewardedVideos.contains(instanceId);
    }

    public static synchronized void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideos.remove(instanceId)) {
            post(() -> listener.onRewardedVideoAdShowFailed(instanceId, notLoaded(instanceId)));
            return;
        }
        // Click and reward come at once on every show here, whereas ironSource sends them only
        // when the user taps the ad or earns the reward.
        post(() -> {
            listener.onRewardedVideoAdOpened(instanceId);
            listener.onRewardedVideoAdClicked(instanceId);
            listener.onRewardedVideoAdRewarded(instanceId);
            listener.onRewardedVideoAdClosed(instanceId);
        });
    }

    /**
     * The size is ignored and the ad fills its layout, whereas ironSource sizes the banner by the
     * ISBannerSize it is given.
     */
    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        loadBanner(activity, layout, instanceId, null);
    }

    public static void loadISDemandOnlyBannerWithAdm(
        Activity activity, ISDemandOnlyBannerLayout layout, String instanceId, String adm) {
        loadBanner(activity, layout, instanceId, adm);
    }

    public static synchronized void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout = banners.remove(instanceId);
        if (layout != null) {
            layout.removeAllViews();
        }
    }

    private static synchronized void loadInterstitial(Activity activity, String instanceId, String adm) {
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        IronSourceError error = check(AD_UNIT.INTERSTITIAL, activity, instanceId, adm);
        if (error == null) {
            interstitials.add(instanceId);
            post(() -> listener.onInterstitialAdReady(instanceId));
        } else {
            post(() -> listener.onInterstitialAdLoadFailed(instanceId, error));
        }
    }

    private static synchronized void loadRewardedVideo(Activity activity, String instanceId, String adm) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
        IronSourceError error = check(AD_UNIT.REWARDED_VIDEO, activity, instanceId, adm);
        if (error == null) {
            rewardedVideos.add(instanceId);
            post(() -> listener.onRewardedVideoAdLoadSuccess(instanceId));
        } else {
            post(() -> listener.onRewardedVideoAdLoadFailed(instanceId, error));
        }
    }

    private static synchronized void loadBanner(
        Activity activity, ISDemandOnlyBannerLayout layout, String instanceId, String adm) {
        IronSourceError error = check(AD_UNIT.BANNER, activity, instanceId, adm);
        if (error == null) {
            banners.put(instanceId, layout);
            layout.fill(instanceId);
        }
        post(() -> {
            ISDemandOnlyBannerListener listener = layout.getBannerDemandOnlyListener();
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onBannerAdLoaded(instanceId);
            } else {
                listener.onBannerAdLoadFailed(instanceId, error);
            }
        });
    }

    /** Why an instance can't be loaded, null when it can; a null adm is a load without a bid. */
    private static IronSourceError check(AD_UNIT adUnit, Activity activity, String instanceId, String adm) {
        if (appKey == null || !adUnits.contains(adUnit)) {
            return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "initISDemandOnly was not called for " + adUnit);
        }
        if (activity == null || activity.isFinishing()) {
            return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "no activity to load in");
        }
        if (adm != null && adm.trim().isEmpty()) {
            return new IronSourceError(IronSourceError.ERROR_CODE_INVALID_ADM, "invalid adm for instance " + instanceId);
        }
        // Any all-digit instance id is filled here, whereas ironSource fills only instances set up
        // for the app, and even those may have no ad.
        if (instanceId == null || !instanceId.matches("[0-9]+")) {
            return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "no ads to show for instance " + instanceId);
        }
        return null;
    }

    private static IronSourceError notLoaded(String instanceId) {
        return new IronSourceError(IronSourceError.ERROR_CODE_SHOW_FAILED, "no ad loaded for instance " + instanceId);
    }

    private static void post(Runnable runnable) {
        main.post(runnable);
    }
}
