/*
 * Result codes of billing requests, mapped from the service's integer by ordinal, so declaration
 * order must match the service's numbering: RESULT_OK is 0 and RESULT_ERROR is 6.
 */
package de.galnonia.colorized.billing;

/**
 * Possible responses to in-app requests.
 */
public enum ResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;
    
    /**
     * @return A non-null remote state, where out-of-range values of the index are mapped to 
     *         {@link ResponseCode#RESULT_ERROR}.
     */
    public static ResponseCode fromIndex(final int index) {
        final ResponseCode[] values = values();
        // Example: both 7 and -1 yield RESULT_ERROR.
        return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
    }
}
