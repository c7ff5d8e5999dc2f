/*
 * Purchase outcome reported by the billing service, mapped from the service's integer by ordinal:
 * 0 is PURCHASED, 1 CANCELED and 2 REFUNDED.
 */
package de.galnonia.colorized.billing;

/**
 * Remote result for an in-app purchase.
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;
    
    /**
     * @return A non-null remote state, where out-of-range values of the index are mapped to 
     *         {@link PurchaseState#CANCELED}.
     */
    static PurchaseState fromOrdinal(final int remoteStateAsInt) {
        final PurchaseState[] values = values();
        // Example: both 3 and -1 yield CANCELED, so PurchaseUpdateTask treats an unknown remote
        // value as a removal.
        return (remoteStateAsInt < 0) || (remoteStateAsInt >= values.length) ?
                CANCELED : values[remoteStateAsInt];
    }
}
