/*
 * Checks that the Android Facebook and Google sign-in paths leave their result where the game's
 * login reads it, in LoginUtils.info and LoginUtils.loginAction, and that they answer the game's
 * callbacks. Each login is started through the game's interface. answer then plays the started
 * screen to its end and hands the result back to MainActivity, and settle runs what that posted to
 * the game's thread. The account a screen returns comes from DeviceAccount or
 * SignInHubActivity.setDeviceAccount. setUp clears both, along with the static login state, so
 * that no test sees another test's user.
 */
package com.lordalin.chinchon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.DeviceAccount;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.lordalin.chinchon.enums.Gender;
import com.lordalin.chinchon.interfaces.IFacebook;
import com.lordalin.chinchon.model.LoginInfo;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.utils.Configuration;
import com.lordalin.chinchon.utils.LoginUtils;

/**
 * Facebook login and Google sign-in on Android hand the game the signed-in user, as the game's login reads it. Their
 * screens answer MainActivity, which hands their results on.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidSignInTest {

	private MainActivity mActivity;

	@Before
	public void setUp() {
		GdxTestSupport.start();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// These LoginUtils fields are static and keep a previous test's login, so they are reset
		// before each test.
		LoginUtils.info = null;
		LoginUtils.loginAction = false;
		DeviceAccount.set(null);
		// Ends any Facebook session a previous test left, so isSessionValid starts out false.
		LoginManager.getInstance().logOut();
		SignInHubActivity.setDeviceAccount(null, null);
	}

	@Test
	public void facebookLoginHandsTheGameTheSignedInUserAndAnswersLoggedOutWithoutOne() throws Exception {
		IFacebook facebook = mActivity.game.facebookInterface;
		List<Object> answers = new CopyOnWriteArrayList<Object>();
		facebook.setCallback(answers::add);

		// nobody signs in: a login of before is not handed again
		LoginUtils.info = new LoginInfo();
		facebook.login();
		answer(FacebookActivity.class);
		// With no account set, the Facebook screen answers without a user: the callback gets
		// LOGGED_OUT and the planted LoginInfo is cleared to null.
		assertEquals(Arrays.asList(IFacebook.LOGGED_OUT), answers);
		assertNull(LoginUtils.info);
		assertFalse(LoginUtils.loginAction);
		assertFalse(facebook.isSessionValid());

		DeviceAccount.set(new JSONObject().put("id", "10001").put("name", "Ana García")
				.put("email", "ana@example.com").put("gender", "female"));
		facebook.login();
		answer(FacebookActivity.class);
		// The answers list keeps every callback value, so this login's answer is at index 1, after
		// the first login's LOGGED_OUT.
		assertEquals(IFacebook.LOGGED_IN, answers.get(1));
		LoginInfo info = LoginUtils.info;
		assertEquals("Ana García", info.name);
		assertEquals("ana@example.com", info.emailId);
		assertEquals("10001", info.facebookId);
		// The gender string female must map to Gender.FEMALE.
		assertEquals(Gender.FEMALE, info.gender);
		assertTrue(info.login);
		// what LoginUtils.doResume needs to go on with the login
		assertTrue(LoginUtils.loginAction);
		assertTrue(facebook.isSessionValid());

		// an app request goes to the friends given, and is cancelled without any (the game only logs the answer)
		Configuration.testMode = true;
		facebook.sendAppRequest("10002,10003");
		answer(FacebookActivity.class);
		facebook.sendAppRequest("");
		answer(FacebookActivity.class);
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Chinchon");
		// The request id is matched loosely as hex digits and dashes, while the comma-separated
		// ids given must come back as a list.
		assertTrue(log.get(log.size() - 2).msg.matches("App request [-0-9a-f]+ sent to \\[10002, 10003\\]"));
		// The last two log lines are the outcomes of the two requests, in the order they were
		// sent.
		assertEquals("App request cancelled", log.get(log.size() - 1).msg);

		facebook.logout();
		// The logout answer goes to the game's thread, so it needs settle; the LoginInfo is kept
		// but marked as not logged in.
		settle();
		assertEquals(IFacebook.LOGGED_OUT, answers.get(2));
		assertFalse(LoginUtils.info.login);
		assertFalse(facebook.isSessionValid());

		// a user who keeps the e-mail address back can't get a profile
		DeviceAccount.set(new JSONObject().put("id", "10003").put("name", "Pepe"));
		facebook.login();
		answer(FacebookActivity.class);
		// A profile without an e-mail answers ERROR, and no LoginInfo is kept.
		assertEquals(IFacebook.ERROR, answers.get(3));
		assertNull(LoginUtils.info);
	}

	@Test
	public void facebookFriendsAreTheSignedInUsersFriendsOfTheGraph() throws Exception {
		IFacebook facebook = mActivity.game.facebookInterface;
		List<Object> friends = new ArrayList<Object>();
		List<Object> invitable = new ArrayList<Object>();

		// without a session: no friends, nobody to invite
		facebook.loadFriends(friends::add);
		facebook.loadInvitableFriends(invitable::add);
		settle();
		// Without a session, the friends callback gets a single null but the invitable callback
		// gets an empty list, so callers must handle both forms.
		assertEquals(Arrays.asList((Object) null), friends);
		assertEquals(Arrays.asList(new ArrayList<User>()), invitable);

		// The account carries both friend lists; the invitable friend's picture sits under
		// picture, then data, then url, and must end up in pictureUrl.
		DeviceAccount.set(new JSONObject().put("id", "10001").put("name", "Ana García").put("email", "ana@example.com")
				.put("friends", new JSONArray().put(new JSONObject().put("id", "10002").put("name", "Luis")))
				.put("invitable_friends", new JSONArray().put(new JSONObject().put("id", "AVm1").put("name", "Marta")
						.put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://pictures.example/marta.jpg"))))));
		facebook.login();
		answer(FacebookActivity.class);
		facebook.loadFriends(friends::add);
		facebook.loadInvitableFriends(invitable::add);
		settle();
		@SuppressWarnings("unchecked")
		ArrayList<User> users = (ArrayList<User>) friends.get(1);
		assertEquals(1, users.size());
		assertEquals("10002", users.get(0).facebookId);
		assertEquals("Luis", users.get(0).name);
		@SuppressWarnings("unchecked")
		ArrayList<User> toInvite = (ArrayList<User>) invitable.get(1);
		assertEquals(1, toInvite.size());
		assertEquals("AVm1", toInvite.get(0).facebookId);
		assertEquals("Marta", toInvite.get(0).name);
		assertEquals("http://pictures.example/marta.jpg", toInvite.get(0).pictureUrl);
	}

	@Test
	public void googleSignInHandsTheGameThePickedAccountAndNoneWhenThePickerIsDismissed() throws Exception {
		AndroidGooglePlayServices google = (AndroidGooglePlayServices) mActivity.game.googlePlay;
		// Play services counts as available only once its package is installed on the shadow
		// package manager.
		assertFalse(google.isAvailable());
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		playServices.applicationInfo = new ApplicationInfo();
		playServices.applicationInfo.packageName = playServices.packageName;
		shadowOf(mActivity.getPackageManager()).installPackage(playServices);
		assertTrue(google.isAvailable());

		// A LoginInfo is planted so the test can see that a dismissed picker clears it.
		LoginUtils.info = new LoginInfo();
		google.start();
		answer(SignInHubActivity.class);
		assertNull(LoginUtils.info);

		// Once the picker has an account, its e-mail and display name must become the game's
		// login.
		SignInHubActivity.setDeviceAccount("ana.garcia@example.com", "Ana García");
		google.start();
		answer(SignInHubActivity.class);
		assertEquals("ana.garcia@example.com", LoginUtils.info.emailId);
		assertEquals("Ana García", LoginUtils.info.name);
		assertTrue(LoginUtils.info.login);

		// A result for any other request code is not taken: onActivityResult returns false.
		assertFalse(google.onActivityResult(AndroidGooglePlayServices.REQUEST_SIGN_IN + 1, Activity.RESULT_OK, null));
	}

	/**
	 * Lets the screen that the activity started for a result answer, hands its result to the activity and runs what
	 * that handed the game's thread.
	 */
	private void answer(Class<? extends Activity> screen) {
		// Runs what the login posted on the main thread, so the activity has started the screen
		// before its request is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The request code in this record is the one MainActivity uses to route the result, so it
		// is passed back unchanged.
		ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
		Activity answered = Robolectric.buildActivity(screen, request.intent).setup().get();
		// The screen must have finished, so its result code and intent are set before they are
		// handed on.
		assertTrue(answered.isFinishing());
		shadowOf(mActivity).callOnActivityResult(request.requestCode, shadowOf(answered).getResultCode(),
				shadowOf(answered).getResultIntent());
		settle();
	}

	/**
	 * Runs what waits on the main thread, then what that posted to the game's thread.
	 */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		// The main looper runs first because its work can post to the game's runnables, and
		// runGameThread then runs those once.
		GdxTestSupport.runGameThread(mActivity);
	}
}
