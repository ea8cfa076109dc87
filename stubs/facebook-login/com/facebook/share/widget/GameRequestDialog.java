// Stand-in for the Facebook SDK's app request dialog (com.facebook.share.widget.GameRequestDialog, facebook-share):
// only what the game's Facebook classes call.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;
import java.util.List;
import java.util.UUID;

public final class GameRequestDialog {
    private final Handler main = new Handler(Looper.getMainLooper());
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Sends the request, with its message, to its recipients when a user is signed in; without a signed-in user,
     * recipients or message the dialog is cancelled. Answers on the main thread.
     */
    public void show(final GameRequestContent content) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                boolean message = content.getMessage() != null && !content.getMessage().isEmpty();
                if (AccessToken.isCurrentAccessTokenActive() && message && !content.getRecipients().isEmpty()) {
                    callback.onSuccess(new Result(UUID.randomUUID().toString(), content.getRecipients()));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
