// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump): only what the UMP consent provider calls.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
