package com.mu77.constants;

/**
 * Codes shared with the game's native side.
 */
public enum PurchaseCode {
    /**
     * Code passed to native code; renumber only together with that side.
     */
    PURCHASE_ERROR(1);

    private final int value;

    PurchaseCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
