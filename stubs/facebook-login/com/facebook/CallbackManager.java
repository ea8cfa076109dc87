// Stand-in for the Facebook SDK's callback manager (com.facebook.CallbackManager, facebook-core): what the login and
// request dialogs register their callbacks with. The stand-in's dialogs answer their callbacks themselves.
package com.facebook;

public interface CallbackManager {

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
