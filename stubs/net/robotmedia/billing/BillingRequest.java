/*
 * Stand-in for the Android Market billing library's request: its response codes.
 */
package net.robotmedia.billing;

public class BillingRequest {
	/**
	 * The library's enum also has further error codes.
	 */
	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE }
}
