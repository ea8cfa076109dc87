// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): only what the Pangle adapters call.
package com.bytedance.sdk.openadsdk.api.init;

/** The app's settings for the SDK; the privacy settings also apply to the running SDK. -1 is "not set". */
public final class PAGConfig {
    private static int gdprConsent = -1;
    private static int doNotSell = -1;
    private static int childDirected = -1;

    private final String appId;
    private final boolean debugLog;
    private final boolean supportMultiProcess;

    private PAGConfig(Builder builder) {
        appId = builder.appId;
        debugLog = builder.debugLog;
        supportMultiProcess = builder.supportMultiProcess;
    }

    String getAppId() {
        return appId;
    }

    public static synchronized void setGDPRConsent(int consent) {
        gdprConsent = consent;
    }

    public static synchronized void setDoNotSell(int value) {
        doNotSell = value;
    }

    public static synchronized void setChildDirected(int value) {
        childDirected = value;
    }

    public static final class Builder {
        private String appId;
        private boolean debugLog;
        private boolean supportMultiProcess;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            PAGConfig.setGDPRConsent(consent);
            return this;
        }

        public Builder setDoNotSell(int value) {
            PAGConfig.setDoNotSell(value);
            return this;
        }

        public Builder setChildDirected(int value) {
            PAGConfig.setChildDirected(value);
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
