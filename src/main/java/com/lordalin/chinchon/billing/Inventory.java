package com.lordalin.chinchon.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU, as the billing service reported them.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String pSku) {
		return mPurchaseMap.containsKey(pSku);
	}

	public Purchase getPurchase(String pSku) {
		return mPurchaseMap.get(pSku);
	}
}
