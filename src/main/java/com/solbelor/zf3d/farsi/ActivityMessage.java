/*
 * Connects the Unity game to an in-app billing helper and to AppsFlyer revenue tracking, with all
 * state held in the static mHelper and isAvailable. onCreate must run first: it builds the helper
 * and starts setup, and the setup callback records whether billing works. Init then queries the
 * inventory and consumes every owned item. Buy launches a purchase whose result comes back through
 * onActivityResult. A successful purchase is consumed, and each consumed SKU is reported to Unity
 * as a ConsumeEnd message on the IabController object. onDestroy releases the helper.
 */
package com.solbelor.zf3d.farsi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.solbelor.unityandroidsystem.UnityAndroidSystem;
import com.solbelor.zf3d.farsi.util.IabHelper;
import com.solbelor.zf3d.farsi.util.IabResult;
import com.solbelor.zf3d.farsi.util.Inventory;
import com.solbelor.zf3d.farsi.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMessage {
	static final String TAG = "xxx";

	// The helper object
	static IabHelper mHelper;
	/**
	 * Request code handed to the purchase flow; onActivityResult passes every result, with its
	 * code, to the helper.
	 */
	static final int RC_REQUEST = 10001; // arbitrary code

	/**
	 * Written only by the setup callback, so it stays false while setup is pending or after it
	 * fails, and Init does nothing until then.
	 */
	static boolean isAvailable = false;

	/**
	 * The query is posted to the UI thread; a call made before setup succeeds is dropped and never
	 * retried.
	 */
	public static void Init() {
		if (isAvailable) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
	}

	public static void onCreate(Activity act) {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(act, base64EncodedPublicKey);

		// Setup finishes asynchronously, so isAvailable is only meaningful once this callback has
		// run.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				isAvailable = result.isSuccess();
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e("xxx", "Failed");
					return;
				}
			}
		});
	}

	/**
	 * Must be called from the host activity's own onActivityResult, or the helper never learns how
	 * a purchase flow ended.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.e("xxx", "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public static void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();
		// Cleared after dispose so the null check skips a second dispose on repeated calls.
		mHelper = null;
	}

	public static void Buy(final String sku) {
		// The progress indicator stays visible until the purchase fails or the consume callback
		// hides it.
		UnityAndroidSystem.ShowProgress(true);
		mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, sku,
				RC_REQUEST, mPurchaseFinishedListener, "payload-string");
	}


	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.e("xxx", "Query inventory finished.");

			if (result.isFailure()) {
				Log.e("xxx", "Failed to query inventory: " + result);
				return;
			}
			// Purchases for every owned SKU are gathered and consumed in one batch, so items owned
			// but not yet consumed are delivered at start-up.
			List<String> all =  inventory.getAllOwnedSkus();
			List<Purchase> tmpList = new ArrayList<Purchase>();
			for(String s : all){
				Log.e("xxx", "owned " + s);
				tmpList.add(inventory.getPurchase(s));
			}
			mHelper.consumeAsync(
					tmpList, mOnConsumeMultiFinishedListener);
			Log.e("xxx", "Query inventory was successful.");
			Log.e("xxx", "Initial inventory query finished; enabling main UI.");
		}
	};
	
	  /**
	   * Sends ConsumeEnd for each purchase in the returned list; no progress change, since this
	   * batch is not started by Buy.
	   */
	  static IabHelper.OnConsumeMultiFinishedListener mOnConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

	        @Override
	        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
	        	int l = purchases.size();
	        	for(int i = 0; i < l; i++){
    				UnityPlayer.UnitySendMessage("IabController", "ConsumeEnd", purchases.get(i).getSku());
	        	}
	        }
	    };
	    

	static IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Hides progress whatever the outcome, but reports ConsumeEnd to Unity only when the
		// consume succeeded.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.e("xxx", "onIabConsumedFinished " + purchase.getSku());
			UnityAndroidSystem.ShowProgress(false);
			// consume failure
			if (result.isFailure()) {
				Log.e("xxx", "onIabConsumedFinished  tag is Failure");
			} else {
				UnityPlayer.UnitySendMessage("IabController", "ConsumeEnd", purchase.getSku());
			}
		}
	};

	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// On success the progress stays shown; the consume callback is what hides it.
			if (result.isFailure()) {
				Log.e("xxx", "Error purchasing: " + result);
				UnityAndroidSystem.ShowProgress(false);
				return;
			} else {
				Log.e("xxx", "onIabPurchaseFinished " + purchase.getSku());
				mHelper.consumeAsync(purchase, mOnConsumeFinishedListener);
			}
		}
	};

	
	/**
	 * Posted to the UI thread; the amount is logged as revenue with the currency fixed to USD and
	 * the SKU as content id.
	 */
	public static void UseDollar(final String sku, final float amount) {
		Log.e("xxx", "use dollar");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.e("xxx", "use dollar1 " + sku + "  " + amount);
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", amount);
				eventValue.put("af_content_type", "IAP");
				eventValue.put("af_content_id", sku);
				eventValue.put("af_currency", "USD");
				AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity, "af_purchase", eventValue);
			}
		});
	}
}
