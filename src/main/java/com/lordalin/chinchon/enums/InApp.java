/*
 * Outcomes of the in-app billing flow, delivered through the purchase callback.
 */
package com.lordalin.chinchon.enums;

public enum InApp {
	RESTORE, PURCHASE, CANCEL, ERROR, ALREADY_PURCHASED;

}
