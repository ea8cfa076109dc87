// Stand-in for the Facebook SDK's login (com.facebook.login.LoginManager, facebook-login): only what the game's
// Facebook classes call. The login dialog signs in the device's account (com.facebook.DeviceAccount), if any.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.DeviceAccount;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;
import java.util.Collection;
import org.json.JSONObject;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The login dialog: with an account on the device it becomes the current token and the callback gets it; with
     * none the dialog is cancelled. Answers on the main thread.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        main.post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = deviceToken();
                if (callback == null) {
                    return;
                }
                if (token == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    /** A login without dialog: the device's account, if there is one, else a failure. Answers on the main thread. */
    public void retrieveLoginStatus(Context context, final LoginStatusCallback statusCallback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = deviceToken();
                if (token == null) {
                    statusCallback.onFailure();
                } else {
                    statusCallback.onCompleted(token);
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static AccessToken deviceToken() {
        JSONObject user = DeviceAccount.get();
        if (user == null) {
            return null;
        }
        AccessToken token = new AccessToken(user.optString("id"));
        AccessToken.setCurrentAccessToken(token);
        return token;
    }
}
