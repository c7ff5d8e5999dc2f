/*
 * Holds the fields of one order parsed by HashUtil.verifyPurchases. The fields are public and
 * mutable, and the constructor is package-private, so only the billing package creates instances.
 */
package de.galnonia.colorized.billing;

import java.sql.Date;

/**
 * Class, which contains information about a purchase.
 */
public final class PurchaseData {

	public PurchaseState purchaseState;

	public String notificationId;

	public String productId;

	public String orderId;

	/**
	 * Milliseconds since the epoch, as given to the constructor.
	 */
	public long purchaseTime;

	public String developerPayload;

	/**
	 * Constructor for the DTO
	 *
	 * @param purchaseState Purchase state
	 * @param notificationId Notification ID
	 * @param productId ID of the product
	 * @param orderId Order ID
	 * @param purchaseTime Time stamp in milliseconds
	 * @param developerPayload Developer Payload
	 */
	PurchaseData(PurchaseState purchaseState, String notificationId, String productId, String orderId, long purchaseTime, String developerPayload) {
		this.purchaseState = purchaseState;
		this.notificationId = notificationId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}

	/**
	 * Method to describe the object
	 *
	 * @return Returns purchase information as string
	 */
	@Override
	public String toString() {
		// java.sql.Date prints only the yyyy-mm-dd day in the default time zone, so the time of
		// day does not appear.
		return "{VP" + productId + " " + purchaseState + " Order: " + orderId + " " + (new Date(purchaseTime)) + "}";
	}
}
