package com.lordalin.chinchon.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the user owns, from the purchase data JSON of the billing service.
 */
public class Purchase {
	String mSku;
	String mToken;
	String mOriginalJson;

	Purchase(String pJsonPurchaseInfo) throws JSONException {
		mOriginalJson = pJsonPurchaseInfo;
		JSONObject o = new JSONObject(pJsonPurchaseInfo);
		mSku = o.getString("productId");
		mToken = o.optString("purchaseToken", "");
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "PurchaseInfo: " + mOriginalJson;
	}
}
