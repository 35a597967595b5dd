package com.mu77.constants;

/**
 * Codes shared with the game's native side.
 */
public enum SignInCode {
    /**
     * SUCCESS is 0 here, unlike channel results, where status 1 means success.
     */
    SUCCESS(0), FAILURE(1), CANCEL(2);

    private final int value;

    SignInCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
