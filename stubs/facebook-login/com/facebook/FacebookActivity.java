// Stand-in for the Facebook SDK's screen (com.facebook.FacebookActivity, facebook-common): the login dialog and the
// app request dialog, for the person at the device.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.UUID;
import org.json.JSONObject;

/**
 * The login answers RESULT_OK with the device's account (DeviceAccount), or RESULT_CANCELED when there is none. An
 * app request answers RESULT_OK with its id and recipients when a user is signed in and the request has a message
 * and recipients, else RESULT_CANCELED.
 */
public final class FacebookActivity extends Activity {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_REQUEST = "request";
    public static final String EXTRA_TO = "to";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (ACTION_LOGIN.equals(request.getAction())) {
            JSONObject user = DeviceAccount.get();
            if (user == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, user.optString("id")));
            }
        } else {
            String message = request.getStringExtra(EXTRA_MESSAGE);
            ArrayList<String> to = request.getStringArrayListExtra(EXTRA_TO);
            if (AccessToken.isCurrentAccessTokenActive() && message != null && !message.isEmpty() && !to.isEmpty()) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_REQUEST, UUID.randomUUID().toString())
                        .putStringArrayListExtra(EXTRA_TO, to));
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
