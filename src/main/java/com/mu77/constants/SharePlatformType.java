package com.mu77.constants;

/**
 * Codes shared with the game's native side.
 */
public enum SharePlatformType {
    /**
     * The numbers, not the order, are what native code sees; never renumber.
     */
    WECHAT_FRIEND(1), WECHAT_CIRCLE(2), QQ(3), QQZONE(4), WEIBO(5), FACEBOOK(6);

    private final int value;

    SharePlatformType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
