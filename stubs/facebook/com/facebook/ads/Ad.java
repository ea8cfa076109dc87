// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads): only what the Facebook adapters call.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
