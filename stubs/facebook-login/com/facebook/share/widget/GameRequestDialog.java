// Stand-in for the Facebook SDK's app request dialog (com.facebook.share.widget.GameRequestDialog, facebook-share):
// only what the game's Facebook classes call. The dialog (com.facebook.FacebookActivity) answers through the
// activity's result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;
import java.util.ArrayList;
import java.util.List;

public final class GameRequestDialog {
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode();

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** The callback of the dialog's result: the request sent, with its id and recipients, or cancelled. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new Result(data.getStringExtra(FacebookActivity.EXTRA_REQUEST),
                            data.getStringArrayListExtra(FacebookActivity.EXTRA_TO)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /** Starts the dialog for a result, which the activity hands to the callback manager. */
    public void show(GameRequestContent content) {
        Intent request = new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_GAME_REQUEST)
                .putExtra(FacebookActivity.EXTRA_MESSAGE, content.getMessage())
                .putStringArrayListExtra(FacebookActivity.EXTRA_TO, new ArrayList<>(content.getRecipients()));
        activity.startActivityForResult(request, REQUEST_CODE);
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
