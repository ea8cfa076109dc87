/*
 * Runs MainActivity end to end against MediationServerRule's mediation and an in-process Play
 * billing service, covering first the banner and interstitial ads and then the remove-ads
 * purchase. The banner view is fetched once and then followed across activity instances through
 * its parent, which shows where it is attached. mediation.await repeats a supplier until it gives
 * non-null, and mediation.advance is called before each check of the banner's parent. The purchase
 * answers reach the game's thread, so the waits for them also call GdxTestSupport.runGameThread.
 */
package com.lordalin.chinchon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.drabenex.xmediator.core.api.AdEvents;
import com.drabenex.xmediator.core.api.MediationServerRule;
import com.lordalin.chinchon.enums.InApp;
import com.lordalin.chinchon.utils.Tools;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public MediationServerRule mediation = new MediationServerRule();

	@Test
	public void mainActivityRunsTheGameWithItsAdsAndAPurchaseRemovesThem() throws Exception {
		// the Play billing service, where the app binds it
		InAppBillingService billing = new InAppBillingService(mediation.getApplication());
		// Binding the Play billing intent on the shadow application returns this service, so the
		// app's billing talks to an object in which the test can record purchases.
		shadowOf(mediation.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
		// a first start puts the banner over its game view; then the back key, and the app is opened again
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// await keeps trying until it gets non-null, so the ternary turns false into null to keep
		// waiting for the static flag.
		mediation.await(() -> MainActivity.sAdsStarted ? true : null);
		first.get().loadAds();
		View banner = mediation.await(() -> XMediatorAds.INSTANCE.getBanner().getView("chinchon-banner"));
		first.get().showAds(true);
		mediation.advance(1);
		// The context of the banner's parent shows which activity holds the banner.
		assertSame(first.get(), ((View) banner.getParent()).getContext());
		first.pause().stop().destroy();
		// Destroying the first activity must detach the banner, so the same view can be placed
		// over the next activity.
		assertNull(banner.getParent());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		ChinchonGame game = activity.game;
		assertSame(game, activity.getApplicationListener());
		assertSame(activity, game.getHandler());
		// The back key must be caught, so the game handles it instead of Android.
		assertTrue(Gdx.input.isCatchKey(Input.Keys.BACK));

		// the game asks for an interstitial, then shows it
		AdEvents events = new AdEvents();
		XMediatorAds.INSTANCE.getInterstitial().addListener(events);
		// Before anything is loaded there is nothing to show, so showInterAds returns false.
		assertFalse(game.getHandler().showInterAds());
		game.getHandler().loadInterstitial();
		mediation.await(() -> events.getEvents().isEmpty() ? null : true);
		assertEquals("fyber-interstitial", events.getFilledBy().getInformation().getId());
		assertTrue(game.getHandler().showInterAds());
		mediation.await(() -> events.getEvents().contains("dismissed 'chinchon-interstitial'") ? true : null);
		// Only the first five events are compared, in order, and they include a click before the
		// dismissal.
		assertEquals(Arrays.asList("loaded 'chinchon-interstitial'", "showed 'chinchon-interstitial'",
				"impression 'chinchon-interstitial'", "clicked 'chinchon-interstitial'", "dismissed 'chinchon-interstitial'"),
				events.getEvents().subList(0, 5));

		// the same banner goes over the new game view
		game.getHandler().loadAds();
		game.getHandler().showAds(true);
		mediation.advance(1);
		assertSame(activity, ((View) banner.getParent()).getContext());

		// the purchase opens Play's buy screen, which its user leaves without paying: the ads stay
		final List<Object> answers = new ArrayList<>();
		game.platformUtils.setInAppCallback(answers::add);
		assertTrue(game.platformUtils.isBillingSupported());
		game.platformUtils.requestPurchase();
		// The buy screen is started through an IntentSender, and the result must go back with that
		// request's code.
		ShadowActivity.IntentSenderRequest buy = mediation.await(() -> shadowOf(activity).getLastIntentSenderRequest());
		Activity screen = Robolectric.buildActivity(InAppBillingService.PurchaseActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(activity).callOnActivityResult(buy.requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		// runGameThread always returns true, so the condition waits only on answers; running the
		// game thread on each try lets the answer posted there arrive.
		mediation.await(() -> GdxTestSupport.runGameThread(activity) && answers.size() == 1 ? true : null);
		// Leaving the buy screen without paying answers ERROR, so hasPurchased stays false and the
		// banner stays attached.
		assertEquals(InApp.ERROR, answers.get(0));
		assertFalse(Tools.hasPurchased());
		assertNotNull(banner.getParent());

		// once bought (with a test purchase), the purchase answers as owned and the banner goes
		billing.recordPurchase(activity.getPackageName(), "chinchon_add_free");
		billing.recordPurchase(activity.getPackageName(), "android.test.purchased");
		game.platformUtils.requestPurchase();
		mediation.await(() -> GdxTestSupport.runGameThread(activity) && answers.size() == 2 ? true : null);
		// With both products recorded as owned, the purchase request answers ALREADY_PURCHASED
		// instead of opening the buy screen again.
		assertEquals(InApp.ALREADY_PURCHASED, answers.get(1));
		mediation.advance(1);
		assertNull(banner.getParent());
		game.getHandler().showAds(true);
		mediation.advance(1);
		// After the purchase, the banner is removed and later showAds calls leave it detached; the
		// interstitial no longer shows either.
		assertNull(banner.getParent());
		assertFalse(game.getHandler().showInterAds());

		// the next start restores it, the game's check passes and no banner is made; the test purchase is consumed
		controller.pause().stop().destroy();
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		mediation.await(() -> Tools.hasPurchased() ? true : null);
		// Waits until the test purchase no longer appears among the owned items, which shows the
		// restart consumed it; version 3 and type inapp are the arguments of the getPurchases
		// query.
		mediation.await(() -> billing.getPurchases(3, activity.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains("android.test.purchased") ? null : true);
		restarted.loadAds();
		restarted.showAds(true);
		mediation.advance(1);
		// Even with ads loaded and shown on the restarted activity, the banner is not attached.
		assertNull(banner.getParent());
	}
}
