// Part of the stand-in for the Facebook SDK (facebook-login), with no counterpart in the SDK: the Facebook account of
// the person at the device, which the stand-in's login dialog signs in and its Graph API answers for.
package com.facebook;

import org.json.JSONObject;

/**
 * Nobody by default: the login dialog is then cancelled. Only a test sets an account, as a Graph user node: "id",
 * "name", "email", "gender", and the lists "friends" (friends who use the app) and "invitable_friends" (the others),
 * whose entries have "id", "name" and "picture".
 */
public final class DeviceAccount {
    private static JSONObject user;

    private DeviceAccount() {
    }

    public static synchronized void set(JSONObject account) {
        user = account;
    }

    public static synchronized JSONObject get() {
        return user;
    }
}
