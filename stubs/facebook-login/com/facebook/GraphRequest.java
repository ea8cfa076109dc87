// Stand-in for the Facebook SDK's Graph API requests (com.facebook.GraphRequest, facebook-core): only the paths the
// game's Facebook classes ask for, answered from the device's account (DeviceAccount).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of a Graph path with a user's token: "me" (the fields named by the parameter "fields", default "id,name"),
 * "me/friends" and "me/invitable_friends" (a "data" list, empty when the account has none). A token that has expired
 * or is not the device account's, or another path, answers an error: a response without JSON object.
 */
public final class GraphRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the callback on the main thread. */
    public void executeAsync() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        JSONObject user = DeviceAccount.get();
        if (accessToken == null || accessToken.isExpired() || user == null
                || !user.optString("id").equals(accessToken.getUserId())) {
            return null;
        }
        try {
            if ("me".equals(graphPath)) {
                JSONObject me = new JSONObject();
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (user.has(field.trim())) {
                        me.put(field.trim(), user.get(field.trim()));
                    }
                }
                return me;
            }
            if ("me/friends".equals(graphPath) || "me/invitable_friends".equals(graphPath)) {
                JSONArray list = user.optJSONArray(graphPath.substring("me/".length()));
                return new JSONObject().put("data", list == null ? new JSONArray() : list);
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
