// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump): only what the UMP consent provider calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent state of the app: an update tells whether the user is in the EEA (from the debug
 * geography, else outside it); there, consent is required and the form gathers it; outside, no
 * form is needed. Ads can be requested once consent is gathered or not required.
 */
public final class UserMessagingPlatform {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final State STATE = new State();

    private static final class State implements ConsentInformation {
        private boolean updated;
        private boolean required;
        private boolean gathered;

        @Override
        public void requestConsentInfoUpdate(
            Activity activity,
            ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess,
            OnConsentInfoUpdateFailureListener onFailure) {
            ConsentDebugSettings debug = params.getConsentDebugSettings();
            synchronized (this) {
                required = debug != null && debug.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
                updated = true;
            }
            MAIN.post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public synchronized boolean canRequestAds() {
            return updated && (!required || gathered);
        }

        @Override
        public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (!updated) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return required ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public synchronized void reset() {
            updated = false;
            required = false;
            gathered = false;
        }

        synchronized FormError gather(boolean privacyOptions) {
            if (!updated) {
                return new FormError(1, "Consent information was not updated.");
            }
            if (privacyOptions && !required) {
                return new FormError(2, "Privacy options form is not required.");
            }
            if (required) {
                gathered = true;
            }
            return null;
        }
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return STATE;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        FormError error = STATE.gather(false);
        MAIN.post(() -> listener.onConsentFormDismissed(error));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        FormError error = STATE.gather(true);
        MAIN.post(() -> listener.onConsentFormDismissed(error));
    }
}
