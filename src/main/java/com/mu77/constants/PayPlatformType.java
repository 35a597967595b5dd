package com.mu77.constants;

/**
 * Codes shared with the game's native side.
 */
public enum PayPlatformType {
    /**
     * Code passed to native code; renumber only together with that side.
     */
    WECHAT(1);

    private final int value;

    PayPlatformType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
