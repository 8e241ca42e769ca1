/*
 * Binds the store's billing service and runs in-app billing over it; setup must succeed first,
 * since every call goes through the bound service. A purchase starts in launchPurchaseFlow, which
 * records the listener and request code. It ends when the activity hands its result to
 * handleActivityResult, which verifies the signed data. Inventory queries and consumes run on new
 * threads and post their listener calls to the main thread. dispose unbinds and forgets any
 * waiting purchase.
 */
package com.solbelor.zf3d.farsi.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app billing version 3 through the store's billing service. Listeners are called on the main
 * thread, and every failure reaches them as an IabResult.
 */
public class IabHelper {
	// The store's response codes
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6;
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * The application context, so the binding does not hold the activity that built the helper.
	 */
	Context mContext;
	String mSignatureBase64;
	/**
	 * Null until onServiceConnected, and again after a disconnect or dispose. Only
	 * launchPurchaseFlow checks it; on the worker threads a null throws inside their try and comes
	 * back as ERROR.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Main-looper handler: worker-thread results reach listeners on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	int mRequestCode;
	/**
	 * Set only while a buy flow waits for its result; together with mRequestCode it decides which
	 * results handleActivityResult claims.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = ERROR;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					// reported as ERROR
				}
				listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
		intent.setPackage("com.farsitel.bazaar");
		// On a failed bind the connection is dropped, so dispose won't unbind it, and the listener
		// hears BILLING_UNAVAILABLE before startSetup returns.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	public void dispose() {
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// Clearing the listener means a result arriving after dispose is not claimed.
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		// A null service reaches the listener as BILLING_UNAVAILABLE. On success this method
		// returns without calling the listener, and handleActivityResult calls it later.
		IabResult result = new IabResult(BILLING_UNAVAILABLE, "Billing service not connected");
		try {
			if (mService != null) {
				Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
						ITEM_TYPE_INAPP, developerPayload);
				result = new IabResult(buy.getInt("RESPONSE_CODE"), "Unable to buy item");
				if (result.isSuccess()) {
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					PendingIntent pending = buy.getParcelable("BUY_INTENT");
					act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// Dropped so a stray result with this request code is not claimed.
			mPurchaseListener = null;
			result = new IabResult(ERROR, "Purchase flow not started: " + e);
		}
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Returns false for results outside the waiting flow. Otherwise the listener is taken once.
	 * Canceled or empty results give USER_CANCELED, and a non-OK RESPONSE_CODE passes through (a
	 * missing one counts as OK). The rest must pass verify. Example: RESULT_OK with a signature
	 * that fails gives ERROR and no purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (requestCode != mRequestCode || listener == null)
			return false;
		mPurchaseListener = null;
		Purchase purchase = null;
		IabResult result;
		if (resultCode != Activity.RESULT_OK || data == null) {
			result = new IabResult(USER_CANCELED, "User canceled.");
		} else if (data.getIntExtra("RESPONSE_CODE", OK) != OK) {
			result = new IabResult(data.getIntExtra("RESPONSE_CODE", OK), "Problem purchasing item.");
		} else {
			try {
				purchase = verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(OK, "Success");
			} catch (Exception e) {
				result = new IabResult(ERROR, "Purchase not verified: " + e);
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Returns the purchase in data if signature is its base64 SHA1withRSA signature under the
	 * public key; a bad key, signature or JSON throws.
	 */
	Purchase verify(String data, String signature) throws Exception {
		// The key is rebuilt from base64 on each call; the raw JSON string is what was signed, so
		// it is checked before Purchase parses it.
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
		sig.update(data.getBytes("UTF-8"));
		if (!sig.verify(Base64.decode(signature, Base64.DEFAULT)))
			throw new SignatureException("wrong signature");
		return new Purchase(data);
	}

	/**
	 * Pages through getPurchases until no continuation token comes back. A failing page ends the
	 * loop with its code, keeping the purchases from earlier pages; any exception gives ERROR. The
	 * listener always gets a non-null Inventory.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					String token = null;
					do {
						Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
						result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory refreshed");
						if (result.isFailure())
							break;
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> sigs = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The lists pair by index; a purchase failing verify is logged and
						// skipped, and a repeated SKU keeps its last purchase.
						for (int i = 0; i < data.size(); i++) {
							try {
								Purchase p = verify(data.get(i), sigs.get(i));
								inv.mPurchaseMap.put(p.getSku(), p);
							} catch (Exception e) {
								Log.w("IabHelper", "Purchase not verified: " + e);
							}
						}
						token = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (token != null);
				} catch (Exception e) {
					result = new IabResult(ERROR, "Error refreshing inventory: " + e);
				}
				final IabResult r = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(r, inv);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		// Sent as a one-item batch, so the listener reads index 0.
		consumeAsync(Collections.singletonList(purchase), new OnConsumeMultiFinishedListener() {
			public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
				listener.onConsumeFinished(purchases.get(0), results.get(0));
			}
		});
	}

	/**
	 * Consumes in list order on a worker thread, one result per purchase, so results.get(i)
	 * belongs to purchases.get(i); any throw, as from a null service, gives ERROR.
	 */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase p : purchases) {
					int response = ERROR;
					try {
						response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), p.getToken());
					} catch (Exception e) {
						// reported as ERROR
					}
					results.add(new IabResult(response, "Consuming " + p.getSku()));
				}
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}
}
