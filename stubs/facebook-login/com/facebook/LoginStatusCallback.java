// Stand-in for the Facebook SDK's callback of a login without dialog (com.facebook.LoginStatusCallback, facebook-core).
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
