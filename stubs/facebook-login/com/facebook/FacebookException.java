// Stand-in for the Facebook SDK's error (com.facebook.FacebookException, facebook-core).
package com.facebook;

public class FacebookException extends RuntimeException {
}
