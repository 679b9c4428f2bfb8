// Stand-in for the DU ad network's load error.
package com.duapps.ad;

public class AdError {
    /** No ad in the inventory for the slot. */
    public static final int NO_FILL = 1001;

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
