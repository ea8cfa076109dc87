package com.lordalin.chinchon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.drabenex.xmediator.core.api.MediationServerRule;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.lordalin.chinchon.enums.InApp;
import com.lordalin.chinchon.utils.AndroidJsonParser;
import com.lordalin.chinchon.utils.LanguagesManager;
import com.lordalin.chinchon.utils.Tools;
import com.weldedor.android.xmediator.core.api.InterstitialAds;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public MediationServerRule mediation = new MediationServerRule();

	@Test
	public void mainActivityRunsTheGameWithItsAdsAndAPurchaseRemovesThem() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		ChinchonGame game = activity.game;
		assertSame(game, activity.getApplicationListener());
		assertSame(activity, game.getHandler());
		assertTrue(game.platformUtils instanceof AndroidPlatformUtils);
		assertTrue(game.languagesManager instanceof LanguagesManager);
		assertTrue(game.jsonParser instanceof AndroidJsonParser);
		assertTrue(game.facebookInterface instanceof AndroidFacebook);
		assertTrue(game.googlePlay instanceof AndroidGooglePlayServices);
		assertTrue(game.bluetoothInterface instanceof AndroidBluetooth);
		assertTrue(Gdx.input.isCatchKey(Input.Keys.BACK));
		mediation.await(() -> MainActivity.sAdsStarted ? true : null);

		// the game asks for an interstitial, then shows it
		final List<String> events = new ArrayList<>();
		XMediatorAds.INSTANCE.getInterstitial().addListener(new InterstitialAds.Listener() {
			@Override
			public void onLoaded(String placementId, LoadResult loadResult) {
				events.add("loaded " + placementId + " from " + loadResult.successResultOrNull().getInformation().getId());
			}

			@Override
			public void onShowed(String placementId) {
				events.add("showed " + placementId);
			}

			@Override
			public void onImpression(String placementId, ImpressionData impressionData) {
				events.add("impression " + placementId);
			}

			@Override
			public void onDismissed(String placementId) {
				events.add("dismissed " + placementId);
			}

			@Override
			public void onFailedToShow(String placementId, ShowError showError) {
				events.add("failed to show " + placementId);
			}
		});
		assertFalse(game.getHandler().showInterAds());
		game.getHandler().loadInterstitial();
		mediation.await(() -> events.isEmpty() ? null : true);
		assertTrue(game.getHandler().showInterAds());
		mediation.await(() -> events.contains("dismissed chinchon-interstitial") ? true : null);
		assertEquals(Arrays.asList("loaded chinchon-interstitial from fyber-interstitial", "showed chinchon-interstitial",
				"impression chinchon-interstitial", "dismissed chinchon-interstitial"), events.subList(0, 4));

		// the banner goes over the game view
		game.getHandler().loadAds();
		View banner = mediation.await(() -> XMediatorAds.INSTANCE.getBanner().getView("chinchon-banner"));
		game.getHandler().showAds(true);
		mediation.advance(1);
		assertNotNull(banner.getParent());

		// the purchase isn't paid: the ads stay
		final List<Object> answers = new ArrayList<>();
		game.platformUtils.setInAppCallback(answers::add);
		assertTrue(game.platformUtils.isBillingSupported());
		game.platformUtils.requestPurchase();
		mediation.await(() -> runGameThread(activity) && answers.size() == 1 ? true : null);
		assertEquals(InApp.ERROR, answers.get(0));
		assertFalse(Tools.hasPurchased());
		assertNotNull(banner.getParent());

		// once bought, the purchase answers as owned and the banner goes
		InAppBillingService.recordPurchase(activity.getPackageName(), "chinchon_add_free");
		game.platformUtils.requestPurchase();
		mediation.await(() -> runGameThread(activity) && answers.size() == 2 ? true : null);
		assertEquals(InApp.ALREADY_PURCHASED, answers.get(1));
		mediation.advance(1);
		assertNull(banner.getParent());
		game.getHandler().showAds(true);
		mediation.advance(1);
		assertNull(banner.getParent());
		assertFalse(game.getHandler().showInterAds());

		// the next start restores it: the game's check passes and no banner is made
		controller.pause().stop().destroy();
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		mediation.await(() -> Tools.hasPurchased() ? true : null);
		restarted.loadAds();
		restarted.showAds(true);
		mediation.advance(1);
		assertNull(banner.getParent());
	}

	/** Runs what the game's thread was handed, as a frame of the render loop would. */
	private static boolean runGameThread(MainActivity activity) {
		Array<Runnable> runnables = new Array<>();
		synchronized (activity.getRunnables()) {
			runnables.addAll(activity.getRunnables());
			activity.getRunnables().clear();
		}
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		return true;
	}
}
