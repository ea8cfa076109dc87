/*
 * Checks AndroidBillingHelper on a plain activity where the Play billing service can't be bound.
 * Setup and a purchase request must each answer ERROR through inAppCallback, and no buy screen may
 * be started.
 */
package com.lordalin.chinchon.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.InApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "remove ads" purchase on Android, through AndroidBillingHelper as the activity uses it, on a device where the
 * Play billing service can't be bound.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBillingHelperTest {

	@Test
	public void withoutTheBillingServiceSetupFailsAndThePurchaseAnswersError() {
		GdxTestSupport.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Object> answers = new ArrayList<Object>();
		AndroidBillingHelper helper = new AndroidBillingHelper(activity);
		helper.inAppCallback = answers::add;
		// Idling the main looper lets the failed setup answer before doInApp, so the first ERROR
		// comes from setup and the second from the purchase.
		shadowOf(Looper.getMainLooper()).idle();
		helper.doInApp();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(InApp.ERROR, InApp.ERROR), answers);
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}
}
