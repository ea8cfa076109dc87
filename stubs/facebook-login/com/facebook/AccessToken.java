// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken, facebook-core): only what the game's Facebook classes call.
package com.facebook;

import java.util.Date;

/**
 * A user's token for the app, valid for 60 days. The current one is the session the Graph requests are made with.
 */
public final class AccessToken {
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static volatile AccessToken current;

    private final String userId;
    private final Date expires;

    public AccessToken(String userId) {
        this.userId = userId;
        this.expires = new Date(System.currentTimeMillis() + LIFETIME_MILLIS);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** True when there is a current token and it has not expired. */
    public static boolean isCurrentAccessTokenActive() {
        AccessToken token = current;
        return token != null && !token.isExpired();
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
