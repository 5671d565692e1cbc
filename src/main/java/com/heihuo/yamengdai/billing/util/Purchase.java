package com.heihuo.yamengdai.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as the billing service gives it: the purchase JSON and its signature.
 */
public class Purchase {
	final String mSku;
	final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives "" for a missing key, so sku and token may be empty. JSON that doesn't
		// parse throws here.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
