package com.lordalin.chinchon.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.InApp;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The "remove ads" purchase on Android, through AndroidBillingHelper as the activity uses it, against the Play
 * billing service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBillingHelperTest {

	private static final String SKU_PREMIUM = "chinchon_add_free";
	private static final String SKU_TEST = "android.test.purchased";

	private final List<Object> mAnswers = new ArrayList<Object>();

	private Activity mActivity;

	@Before
	public void setUp() {
		GdxTestSupport.start();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AndroidBillingHelper startHelper() {
		AndroidBillingHelper helper = new AndroidBillingHelper(mActivity);
		helper.inAppCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				mAnswers.add(pCallbackValue);
			}
		};
		return helper;
	}

	/** Runs the main looper until the condition holds or the time is over; returns the condition. */
	private static boolean runUntil(Callable<Boolean> pCondition, long pMillis) throws Exception {
		long deadline = System.currentTimeMillis() + pMillis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.call()) {
				return true;
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < deadline);
		return false;
	}

	private Object nextAnswer() throws Exception {
		final int count = mAnswers.size();
		assertTrue("no answer came", runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mAnswers.size() > count;
			}
		}, 10000));
		return mAnswers.get(count);
	}

	@Test
	public void aPurchaseIsUnpaidUntilOwnedThenRestoredAtStartAndAnsweredAsAlreadyPurchased() throws Exception {
		Callable<Boolean> purchased = new Callable<Boolean>() {
			public Boolean call() {
				return Tools.hasPurchased();
			}
		};

		// Nothing owned: the purchase flow ends unpaid and the game stays with ads
		AndroidBillingHelper helper = startHelper();
		helper.doInApp();
		assertEquals(InApp.ERROR, nextAnswer());
		assertFalse(runUntil(purchased, 1000));
		helper.stop();

		// The user owns the premium item (and a test purchase): the next app start restores it
		InAppBillingService.recordPurchase(mActivity.getPackageName(), SKU_PREMIUM);
		InAppBillingService.recordPurchase(mActivity.getPackageName(), SKU_TEST);
		helper = startHelper();
		assertTrue(runUntil(purchased, 10000));
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !InAppBillingService.bind().getPurchases(3, mActivity.getPackageName())
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(SKU_TEST);
			}
		}, 10000));

		// Buying the owned item again answers that it is already purchased
		helper.doInApp();
		assertEquals(InApp.ALREADY_PURCHASED, nextAnswer());
		helper.stop();
	}
}
