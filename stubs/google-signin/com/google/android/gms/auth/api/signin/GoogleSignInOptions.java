// Stand-in for Google sign-in's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions,
// play-services-auth): only what the game's Google class calls.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /** The user's name; the e-mail address only when asked with requestEmail. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.requestEmail = options.requestEmail;
        }

        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
