// Stand-in for Pangle's ad SDK (not served): loads answer "no ad".
package com.bytedance.sdk.openadsdk;

/**
 * Each setter ignores its argument and build gives an empty slot; Pangle's builder keeps every
 * value.
 */
public class AdSlot {
    private AdSlot() {
    }

    public static class Builder {
        public Builder setCodeId(String codeId) { return this; }

        public Builder setRewardName(String rewardName) { return this; }

        public Builder setRewardAmount(int rewardAmount) { return this; }

        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }

        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public Builder setUserID(String userId) { return this; }

        public Builder setMediaExtra(String extra) { return this; }

        public Builder setOrientation(int orientation) { return this; }

        public Builder setSupportDeepLink(boolean support) { return this; }

        public Builder setAdCount(int count) { return this; }

        public Builder setAdLoadType(TTAdLoadType type) { return this; }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
