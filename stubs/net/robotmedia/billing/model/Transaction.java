/*
 * Stand-in for the Android Market billing library's transaction: its purchase states.
 */
package net.robotmedia.billing.model;

public class Transaction {
	public enum PurchaseState { PURCHASED, CANCELLED, REFUNDED }
}
