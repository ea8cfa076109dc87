// Stand-in for the Facebook SDK's callback of a dialog (com.facebook.FacebookCallback, facebook-core).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
