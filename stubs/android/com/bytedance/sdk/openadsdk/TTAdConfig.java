// Stand-in for Pangle's ad SDK (not served): loads answer "no ad".
package com.bytedance.sdk.openadsdk;

/**
 * Setters ignore their arguments; Pangle's builder keeps each value for init.
 */
public class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        public Builder appName(String appName) { return this; }

        public Builder appId(String appId) { return this; }

        public Builder useTextureView(boolean use) { return this; }

        public Builder allowShowNotify(boolean allow) { return this; }

        public Builder needClearTaskReset(String... activities) { return this; }

        public Builder debug(boolean debug) { return this; }

        public Builder directDownloadNetworkType(int... types) { return this; }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
