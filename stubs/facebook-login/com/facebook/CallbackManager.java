// Stand-in for the Facebook SDK's callback manager (com.facebook.CallbackManager, facebook-core): the login and
// request dialogs register their callbacks with it, and the activity hands it the results of their screens.
package com.facebook;

import android.content.Intent;
import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** Hands the result to the callback registered for its request code; false when none is. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
