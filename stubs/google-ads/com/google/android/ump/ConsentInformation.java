// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump): only what the UMP consent provider calls.
package com.google.android.ump;

import android.app.Activity;

/**
 * Declares consent updates, ad and privacy-option queries and reset, without the UMP SDK's
 * getConsentStatus, isConsentFormAvailable or ConsentStatus values.
 */
public interface ConsentInformation {
    enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    void requestConsentInfoUpdate(
        Activity activity,
        ConsentRequestParameters params,
        OnConsentInfoUpdateSuccessListener onSuccess,
        OnConsentInfoUpdateFailureListener onFailure);

    boolean canRequestAds();

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

    void reset();
}
