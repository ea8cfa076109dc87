// Stand-in for the Facebook SDK's login (com.facebook.login.LoginManager, facebook-login): only what the game's
// Facebook classes call. The login dialog (com.facebook.FacebookActivity) signs in the device's account
// (com.facebook.DeviceAccount), if any, and answers through the activity's result.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.DeviceAccount;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;
import com.facebook.internal.CallbackManagerImpl;
import java.util.Collection;
import org.json.JSONObject;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback of the login dialog's result: the signed-in account becomes the current token and the callback
     * gets it; a cancelled dialog is a cancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_USER_ID));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /** Starts the login dialog for a result, which the activity hands to the callback manager. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent login = new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_LOGIN);
        activity.startActivityForResult(login, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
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
