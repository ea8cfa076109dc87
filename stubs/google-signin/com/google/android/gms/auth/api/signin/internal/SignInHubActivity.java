// Stand-in for Google sign-in's account picker (com.google.android.gms.auth.api.signin.internal.SignInHubActivity,
// play-services-auth): it answers with the Google account of the person at the device.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers RESULT_OK with the device's account (its e-mail address only when the sign-in asked for it), or
 * RESULT_CANCELED when there is none: nobody by default; only a test sets one with setDeviceAccount.
 */
public final class SignInHubActivity extends Activity {
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    private static String deviceEmail;
    private static String deviceDisplayName;

    public static synchronized void setDeviceAccount(String email, String displayName) {
        deviceEmail = email;
        deviceDisplayName = displayName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (SignInHubActivity.class) {
            if (deviceEmail == null) {
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent().putExtra(EXTRA_DISPLAY_NAME, deviceDisplayName);
                if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
                    data.putExtra(EXTRA_EMAIL, deviceEmail);
                }
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }
}
