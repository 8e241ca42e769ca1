/*
 * Parses purchase JSON for productId and purchaseToken; a missing key or bad JSON throws
 * JSONException, so no Purchase lacks either.
 */
package com.solbelor.zf3d.farsi.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mSku;
	String mToken;

	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}
}
