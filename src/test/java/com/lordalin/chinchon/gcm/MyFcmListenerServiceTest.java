/*
 * Runs the push-message service under Robolectric and checks how one invitation payload is
 * handled, depending on LocalCache.ON_FOREGROUND. A stored profile gives the local account's
 * emailId. Messages for that account become notification 1001 in the background, or a Content
 * entry on LocalCache.NOTIF_QUEUE in the foreground. Messages for any other account are dropped,
 * and the emailId close_notifications removes the shown notification. The background
 * notification's intent is also fed to MainActivity, to check that opening the game from it queues
 * the invitation. The steps share the service, the notification manager and the static LocalCache
 * state, so they must run in this order.
 */
package com.lordalin.chinchon.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.lordalin.chinchon.MainActivity;
import com.lordalin.chinchon.R;
import com.lordalin.chinchon.model.Content;
import com.lordalin.chinchon.utils.LocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

	/**
	 * Builds a data-only message with every key the service reads. Only the target account and the
	 * match id vary between calls, so the other extras can be checked against fixed values.
	 */
	private static RemoteMessage invitation(String emailId, String matchId) {
		Map<String, String> data = new HashMap<>();
		data.put("title", "Chinchón");
		data.put("body", "Luis te invita a jugar");
		data.put("matchId", matchId);
		data.put("oppEmailId", "luis@game.example");
		data.put("emailId", emailId);
		data.put("key", "k-42");
		return new RemoteMessage.Builder("chinchon@fcm.googleapis.com").setData(data).build();
	}

	@Test
	public void aPushMessageIsANotificationInTheBackgroundAndQueuedInTheForeground() {
		Context context = RuntimeEnvironment.getApplication();
		// Stores a profile JSON whose emailId is the account the incoming messages are compared
		// with. commit writes it synchronously, so the service already sees it on the first
		// message.
		context.getSharedPreferences("PREFS_CHINCHON", 0).edit()
				.putString("prefs_profile", "{\"emailId\":\"ana@game.example\"}").commit();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);

		// in the background: a notification that opens the game, which shows the invitation
		LocalCache.ON_FOREGROUND = false;
		service.onMessageReceived(invitation("ana@game.example", "friends_7"));
		// Later messages are looked up under the same id 1001, which is how the test shows that a
		// new invitation takes the place of the shown one.
		Notification notification = shadowOf(notifications).getNotification(1001);
		assertEquals("Chinchón", shadowOf(notification).getContentTitle().toString());
		// getSavedIntent returns the Intent wrapped in the PendingIntent, so its extras can be
		// read without sending it.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("friends_7", intent.getStringExtra("match_id"));
		assertEquals("luis@game.example", intent.getStringExtra("opp_id"));
		assertEquals("k-42", intent.getStringExtra("match_key"));
		// In the background the service only posted a notification. Starting MainActivity with
		// that intent is what puts the invitation on NOTIF_QUEUE here.
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		Content invitation = LocalCache.NOTIF_QUEUE.poll();
		assertEquals("friends_7", invitation.data.matchId);
		assertEquals("luis@game.example", invitation.data.oppEmailId);
		assertEquals("k-42", invitation.data.key);
		// on its channel, with an intent Android accepts
		assertEquals(context.getString(R.string.notification_channel),
				notifications.getNotificationChannel(notification.getChannelId()).getName());
		// The shadow reports whether the PendingIntent was created immutable, which recent Android
		// versions require for notification intents.
		assertTrue(shadowOf(notification.contentIntent).isImmutable());

		// the next invitation opens its own match
		service.onMessageReceived(invitation("ana@game.example", "friends_4242"));
		notification = shadowOf(notifications).getNotification(1001);
		assertEquals("friends_4242", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("match_id"));

		// close_notifications clears it; a message for another account is dropped
		service.onMessageReceived(invitation("close_notifications", "friends_7"));
		assertNull(shadowOf(notifications).getNotification(1001));
		service.onMessageReceived(invitation("other@game.example", "friends_8"));
		// A count of zero shows two things: the message for another account posted nothing, and
		// close_notifications left nothing behind.
		assertEquals(0, shadowOf(notifications).size());

		// in the foreground: the game's notification queue
		LocalCache.ON_FOREGROUND = true;
		// In the foreground the same payload skips the notification manager. Its body and data
		// fields are copied into the Content that is polled next.
		service.onMessageReceived(invitation("ana@game.example", "multiplayer_9"));
		Content content = LocalCache.NOTIF_QUEUE.poll();
		assertEquals("Luis te invita a jugar", content.body);
		assertEquals("multiplayer_9", content.data.matchId);
		assertEquals("k-42", content.data.key);
		// Exactly one entry was queued: the poll above took it, leaving the queue empty.
		assertTrue(LocalCache.NOTIF_QUEUE.isEmpty());
		assertEquals(0, shadowOf(notifications).size());
	}
}
