/*
 * Holds verified purchases keyed by SKU, filled by IabHelper's inventory query; one SKU keeps one
 * purchase, and unknown SKUs give null.
 */
package com.solbelor.zf3d.farsi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
