// Stand-in for the store's billing service (the store is not rebuilt). It answers unpaid: billing
// is supported, the buy intent opens the store's payment screen (not there), nothing is owned and
// nothing can be consumed.
package com.farsitel.bazaar;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	final Context mContext;

	public BillingServiceStandIn(Context ctx) {
		mContext = ctx;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Intent pay = new Intent(Intent.ACTION_VIEW).setPackage("com.farsitel.bazaar")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, pay, 0));
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}
}
