/*
 * Starts the game on Android inside a FrameLayout, so an ad banner can sit over the LibGDX view,
 * and wires up the platform services, billing and XMediator ads. A match invitation carried by the
 * launching or a new intent becomes a queued notification for the game. Dialog and purchase
 * results are passed on to Google sign-in, Facebook and billing. Ad calls from the game hop to the
 * UI thread, and a purchase stops new banners and interstitials through mAdsRemoved and
 * Tools.hasPurchased.
 */
package com.lordalin.chinchon;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.api.entities.InitResult;
import com.lordalin.chinchon.billing.AndroidBillingHelper;
import com.lordalin.chinchon.enums.Provider;
import com.lordalin.chinchon.interfaces.IActivityRequestHandler;
import com.lordalin.chinchon.model.Content;
import com.lordalin.chinchon.model.Data;
import com.lordalin.chinchon.utils.AndroidJsonParser;
import com.lordalin.chinchon.utils.LanguagesManager;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import kotlin.Unit;

/**
 * Android start: the game in a LibGDX view, with the XMediator banner over it and its interstitials
 */
public class MainActivity extends AndroidApplication implements IActivityRequestHandler {

	private static final String APP_KEY = "chinchon-android";
	private static final String BANNER_PLACEMENT = "chinchon-banner";
	private static final String INTERSTITIAL_PLACEMENT = "chinchon-interstitial";

	public ChinchonGame game;
	public AndroidBillingHelper billingHelper;

	/**
	 * Static, so an activity recreated in the same process does not start XMediator again; it
	 * becomes true only after a successful start.
	 */
	static boolean sAdsStarted;

	private FrameLayout mLayout;
	private boolean mAdsRemoved;
	/**
	 * Set once the banner has been asked for, so it is created once per activity and its view is
	 * only looked up after that.
	 */
	private boolean mBannerCreated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		game = new ChinchonGame(Provider.GOOGLE_PLAY, this, new AndroidPlatformUtils(this), new LanguagesManager(),
				new AndroidJsonParser(), new AndroidFacebook(this), new AndroidGooglePlayServices(this),
				new AndroidBluetooth(this));

		mLayout = new FrameLayout(this);
		mLayout.addView(initializeForView(game, new AndroidApplicationConfiguration()));
		setContentView(mLayout);
		// Catching BACK lets the game handle it instead of Android closing the activity.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);

		billingHelper = new AndroidBillingHelper(this);
		// The launching intent may carry an invitation; onNewIntent covers intents that reach the
		// activity while it is already running.
		queueMatch(getIntent());

		if (!sAdsStarted) {
			// A failed start leaves sAdsStarted false, so no ad is loaded and a later onCreate
			// tries the start again.
			XMediatorAds.startWith(this, APP_KEY, result -> {
				LogUtil.i("XMediator started: " + result);
				sAdsStarted = result instanceof InitResult.Success;
				return Unit.INSTANCE;
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		queueMatch(intent);
	}

	/** A match invitation's notification opened the app: the game shows the invitation as it does in the foreground */
	private void queueMatch(Intent intent) {
		// Only intents with a match_id count; opp_id and match_key may be absent and then stay
		// null.
		String matchId = intent.getStringExtra("match_id");
		if (matchId != null) {
			Content content = new Content();
			content.data = new Data();
			content.data.matchId = matchId;
			content.data.oppEmailId = intent.getStringExtra("opp_id");
			content.data.key = intent.getStringExtra("match_key");
			LocalCache.NOTIF_QUEUE.add(content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the default handling, each result is offered in turn to Google sign-in, Facebook
		// and billing; the first two return false for requests that aren't theirs.
		super.onActivityResult(requestCode, resultCode, data);
		((AndroidGooglePlayServices) game.googlePlay).onActivityResult(requestCode, resultCode, data);
		((AndroidFacebook) game.facebookInterface).onActivityResult(requestCode, resultCode, data);
		billingHelper.helper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The banner is taken out of the layout before the activity goes away.
		showAds(false);
		billingHelper.stop();
		((AndroidBluetooth) game.bluetoothInterface).close();
		super.onDestroy();
	}

	private boolean adsRemoved() {
		// Ads are off after a purchase in this session or when Tools reports an earlier one.
		return mAdsRemoved || Tools.hasPurchased();
	}

	@Override
	public void loadAds() {
		runOnUiThread(() -> {
			if (sAdsStarted && !adsRemoved() && !mBannerCreated) {
				mBannerCreated = true;
				XMediatorAds.INSTANCE.getBanner().create(BANNER_PLACEMENT, Banner.Size.Phone.INSTANCE);
			}
		});
	}

	@Override
	public void showAds(final boolean show) {
		runOnUiThread(() -> {
			// Before the banner is created there is no view to look up, so the call does nothing.
			View banner = mBannerCreated ? XMediatorAds.INSTANCE.getBanner().getView(BANNER_PLACEMENT) : null;
			if (banner == null) {
				return;
			}
			// The parent checks keep the banner from being added twice or removed while it is not
			// attached.
			if (show && !adsRemoved() && banner.getParent() == null) {
				mLayout.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			} else if (!show && banner.getParent() != null) {
				mLayout.removeView(banner);
			}
		});
	}

	@Override
	public int getAdHeight() {
		// The banner height is in dp and the density turns it into pixels: with a height of 50 dp
		// at density 2.75 this gives 137.5, rounded to 138.
		return Math.round(Banner.Size.Phone.INSTANCE.getHeight() * getResources().getDisplayMetrics().density);
	}

	@Override
	public void loadInterstitial() {
		runOnUiThread(() -> {
			if (sAdsStarted && !adsRemoved()) {
				XMediatorAds.INSTANCE.getInterstitial().load(INTERSTITIAL_PLACEMENT);
			}
		});
	}

	@Override
	public boolean showInterAds() {
		// Checked on the calling thread so the game learns at once whether an interstitial will
		// show; only the showing runs on the UI thread.
		if (adsRemoved() || !XMediatorAds.INSTANCE.getInterstitial().isReady(INTERSTITIAL_PLACEMENT)) {
			return false;
		}
		runOnUiThread(() -> XMediatorAds.INSTANCE.getInterstitial().show(INTERSTITIAL_PLACEMENT, this));
		return true;
	}

	@Override
	public void showLikeButton() {
	}

	@Override
	public void hideLikeButton() {
	}

	@Override
	public void alphaLikeButton(float alpha) {
	}

	@Override
	public void removeAds() {
		// The flag stops later banner and interstitial loads, and showAds(false) takes an attached
		// banner off right away.
		mAdsRemoved = true;
		showAds(false);
	}
}
