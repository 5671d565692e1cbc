package com.heihuo.yamengdai.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned items found by IabHelper.queryInventoryAsync, by sku.
 */
public class Inventory {
	/**
	 * Filled only by IabHelper; a sku missing from it gives null.
	 */
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
