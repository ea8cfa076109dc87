/*
 * Handles incoming Firebase push messages for matches and keeps the latest registration token in
 * LocalCache. Each message's payload fields are read, and its emailId is compared with the emailId
 * in the profile JSON stored in shared preferences. The special emailId "close_notifications"
 * cancels the shown notification. A message for the current account is either queued in
 * LocalCache.NOTIF_QUEUE while the game is in the foreground, or posted as a notification that
 * opens MainActivity with the match details. Every notification uses one fixed id, so a new one
 * replaces the previous one.
 */
package com.lordalin.chinchon.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lordalin.chinchon.MainActivity;
import com.lordalin.chinchon.R;
import com.lordalin.chinchon.model.Content;
import com.lordalin.chinchon.model.Data;
import com.lordalin.chinchon.utils.LocalCache;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "Tute";
    /**
     * The same id is used to post and to cancel, so at most one match notification is visible at a
     * time.
     */
    private static int NOTIFICATION_ID = 1001;
    /**
     * Channel that notifications are posted to; it is created on Android O and later before
     * posting.
     */
    private static final String CHANNEL_ID = "matches";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map data = message.getData();
        Log.i(TAG, "MESSAGE RECEIVED, FROM: " + from);
        Log.i(TAG, "MESSAGE RECEIVED, data: " + data);

        try {
            Map<String, String> bundle = message.getData();
            String header = bundle.get("title");
            String body = bundle.get("body");
            String matchId = bundle.get("matchId");
            String oppEmailId = bundle.get("oppEmailId");
            String emailId = bundle.get("emailId");
            String key = bundle.get("key");

            // PROFILE STUFF
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS_CHINCHON", 0);
            String prof = prefs.getString("prefs_profile", null);
            // The profile is stored as a JSON string, and a missing profile or a missing emailId
            // field throws here. The catch below only logs the failure, so the message is dropped.
            JSONObject obj = new JSONObject(prof);
            String currentEmailId = obj.getString("emailId");

            Log.i(TAG, "param match id: " + matchId);
            Log.i(TAG, "my email: " + emailId);
            Log.i(TAG, "opponent email: " + oppEmailId);
            Log.i(TAG, "current email: " + currentEmailId);
            Log.i(TAG, "key: " + key);
            Log.i(TAG, "Game is on foreground: " + LocalCache.ON_FOREGROUND);

            // an emailId of "close_notifications" only clears the shown notification
            if ("close_notifications".equals(emailId)) {
                closeNotification(getApplicationContext());
            } else if (currentEmailId.equals(emailId)) {
                // if active open game, add message to queue!
                if (LocalCache.ON_FOREGROUND && !matchId.contains("open_fl")) {
                    Content content = new Content();
                    content.title = header;
                    content.body = body;

                    Data d = new Data();
                    d.emailId = emailId;
                    d.matchId = matchId;
                    d.oppEmailId = oppEmailId;
                    d.key = key;
                    content.data = d;

                    // Only friends or multiplayer matches are queued. For example, matchId
                    // "friends_7" is queued, while any other foreground match that is not
                    // "open_fl" is dropped without a notification.
                    if (matchId.contains("friends") ||
                            matchId.contains("multiplayer")) {
                        LocalCache.NOTIF_QUEUE.add(content);
                        Log.i(TAG, "Message added to notification queue.");
                    }
                } else {
                    // If not active, send notification
                    sendNotification(getApplicationContext(), header, body,
                            oppEmailId, matchId, key);
                }
            } else {
                // A message for a different account is only logged and never shown.
                Log.i(TAG, "Emails didn't match. This means the user logged in to the game with another account.");
            }
        } catch (Exception e) {
            // Any exception from parsing the profile or building the notification ends up here,
            // and the message is lost.
            Log.i(TAG, "Could not send notification: " + e.toString());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is kept only in the static cache, and nothing here persists it or sends it to
        // a server.
        LocalCache.REGISTRATION_ID = token;
    }

    private void closeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing has no effect, so this is harmless when no
        // notification exists.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void sendNotification(Context context, String header, String message,
            String oppId, String matchId, String key) {
        Intent intent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("match_id", matchId);
        bundle.putString("opp_id", oppId);
        bundle.putString("match_key", key);
        intent.putExtras(bundle);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity on top receives the intent
        // instead of a new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.i(TAG, "opp_id is: " + oppId);
        Log.i(TAG, "match_id is: " + matchId);
        Log.i(TAG, "match_key is: " + key);

        // The fixed request code plus FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
        // its extras with the latest match. The single visible notification therefore always opens
        // the newest match.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setChannelId(CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
        notificationBuilder.setContentTitle(header)
                .setContentText(message);
        notificationBuilder.setAutoCancel(true)
                .setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setColor(0x223B0E);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating the same channel id again
        // on each send keeps the existing channel rather than adding a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        android.app.Notification not = notificationBuilder.build();
        not.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_ID, not);
    }
}
