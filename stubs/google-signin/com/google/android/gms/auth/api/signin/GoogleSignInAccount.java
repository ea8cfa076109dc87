// Stand-in for Google sign-in's signed-in account (com.google.android.gms.auth.api.signin.GoogleSignInAccount,
// play-services-auth).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    /** The e-mail address, or null when the options did not ask for it. */
    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
