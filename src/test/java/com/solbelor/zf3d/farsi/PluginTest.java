package com.solbelor.zf3d.farsi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.Signature;
import android.os.*;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.farsitel.bazaar.BillingServiceStandIn;
import com.solbelor.zf3d.farsi.util.*;
import com.solbelor.zf3d.notification.*;
import com.solbelor.zf3d.util.*;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.security.*;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginTest.ShadowAppsFlyerLib.class)
public class PluginTest {
	/**
	 * Purchase JSON for SKU gem with token t; the signing test reuses it, and a copy with gem
	 * replaced names coin.
	 */
	static final String GEM = "{\"productId\":\"gem\",\"purchaseToken\":\"t\"}";
	Application app = RuntimeEnvironment.getApplication();
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Replaces AppsFlyerLib.trackEvent so the test can read what was tracked; the TreeMap sorts
	 * keys, fixing the order in the recorded string.
	 */
	@Implements(AppsFlyerLib.class)
	public static class ShadowAppsFlyerLib {
		static String tracked;

		@Implementation
		protected void trackEvent(Context ctx, String name, Map<String, Object> eventValues) {
			tracked = name + " " + new TreeMap<>(eventValues);
		}
	}

	/**
	 * Binding to the store's action resolves to the given binder; with null, binding fails, so
	 * IabHelper reports BILLING_UNAVAILABLE at once.
	 */
	ActivityController<MainActivity> start(IBinder store) {
		if (store == null)
			shadowOf(app).declareActionUnbindable("ir.cafebazaar.pardakht.InAppBillingService.BIND");
		else
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.farsitel.bazaar", "Billing"), store);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each time so
	 * callbacks posted by worker threads run; fails if the condition never holds.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static long logged(String text) {
		return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
	}

	static Intent purchase(String signature) {
		return new Intent().putExtra("INAPP_PURCHASE_DATA", GEM).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	@Test
	public void startSetsUpBillingWithTheStore() {
		assertSame(start(new BillingServiceStandIn(app)).get(), UnityPlayer.currentActivity);
		assertTrue(ActivityMessage.isAvailable);
	}

	@Test
	public void withoutTheStoreInitDoesNothing() throws Exception {
		start(null);
		assertFalse(ActivityMessage.isAvailable);
		ActivityMessage.Init();
		// Gives any query thread time to log before checking that none ran.
		Thread.sleep(200);
		idle();
		assertEquals(0, logged("Query inventory"));
	}

	@Test
	public void initQueriesTheUnpaidInventory() throws Exception {
		start(new BillingServiceStandIn(app));
		ActivityMessage.Init();
		waitFor(() -> logged("Query inventory was successful.") == 1);
		assertEquals(0, logged("ConsumeEnd"));
	}

	@Test
	public void buyFailsWhenCanceledOrUnverified() {
		MainActivity act = start(new BillingServiceStandIn(app)).get();
		// Each round expects Buy to show a dialog and request code 10001. RESULT_CANCELED then
		// gives USER_CANCELED, and RESULT_OK with a signature that fails verify gives ERROR; each
		// round closes the dialog.
		for (int resultCode : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			ActivityMessage.Buy("gem");
			idle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(10001, shadowOf(act).getLastIntentSenderRequest().requestCode);
			shadowOf(act).callOnActivityResult(10001, resultCode, purchase("c2ln"));
			idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals(1, logged("Error purchasing: IabResult: User canceled."));
		assertEquals(1, logged("Error purchasing: IabResult: Purchase not verified"));
	}

	@Test
	public void destroyUnbindsTheStore() {
		start(new BillingServiceStandIn(app)).destroy();
		// Destroying MainActivity calls ActivityMessage.onDestroy, which the test expects to
		// unbind the store connection once.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void useDollarReportsThePurchaseToAppsFlyer() {
		start(new BillingServiceStandIn(app));
		ActivityMessage.UseDollar("gem", 0.99f);
		assertEquals("af_purchase {af_content_id=gem, af_content_type=IAP, af_currency=USD, af_revenue=0.99}",
				ShadowAppsFlyerLib.tracked);
	}

	@Test
	public void signedPurchasesAreVerifiedAndConsumed() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(GEM.getBytes("UTF-8"));
		String sig = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
		// The paid store owns gem, and coin under gem's signature.
		MainActivity act = start(new BillingServiceStandIn(app) {
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				Bundle b = super.getPurchases(apiVersion, packageName, type, token);
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(GEM, GEM.replace("gem", "coin"))));
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList(sig, sig)));
				return b;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return 0;
			}
		}).get();
		ActivityMessage.mHelper = new IabHelper(act, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		ActivityMessage.mHelper.startSetup(r -> { });
		idle();
		ActivityMessage.Init();
		// Init queries, verifies gem and consumes it (the override returns 0), logging ConsumeEnd
		// gem once.
		waitFor(() -> logged("ConsumeEnd gem") == 1);
		ActivityMessage.Buy("gem");
		shadowOf(act).callOnActivityResult(10001, Activity.RESULT_OK, purchase(sig));
		// A bought gem with a valid signature is consumed too, making two.
		waitFor(() -> logged("ConsumeEnd gem") == 2);
		// coin carries gem's signature, fails verify and is logged without its SKU, so no line
		// mentions coin.
		assertEquals(0, logged("coin"));

		// One purchase: ConsumeEnd only on success; a batch: one a purchase, whatever the results.
		Purchase gem = new Purchase(GEM);
		IabResult notOwned = new IabResult(8, "not owned");
		ActivityMessage.mOnConsumeFinishedListener.onConsumeFinished(gem, notOwned);
		ActivityMessage.mOnConsumeMultiFinishedListener.onConsumeMultiFinished(Arrays.asList(gem, gem), Arrays.asList(notOwned, notOwned));
		// 2 from the store, 0 from the failed single consume, 2 from the batch of two: 4.
		assertEquals(4, logged("ConsumeEnd gem"));
	}

	/**
	 * Sends the alarm's PendingIntent and expects exactly one notification with the fixed title,
	 * the given text and a content intent.
	 */
	void fire(ShadowAlarmManager.ScheduledAlarm alarm, String msg) throws Exception {
		alarm.operation.send();
		idle();
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("فرار از مرگ", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(msg, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.contentIntent);
	}

	@Test
	public void energyAlarmPostsItsNotification() throws Exception {
		EnergyRecoverNotificationManager.pushToAlarm(Robolectric.setupActivity(Activity.class), 600);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// 600 is taken as seconds: 600000 ms ahead, within 1 s.
		assertEquals(System.currentTimeMillis() + 600000, alarm.triggerAtTime, 1000);
		fire(alarm, "قدرت پر است");
		// Firing does not reschedule the energy alarm.
		assertNull(alarms.peekNextScheduledAlarm());
		AlarmNotification.addDailyRewardNoti(app, "t", "m");
		// Cancelling energy leaves the daily notification, as their ids differ.
		new EnergyRecoverNotificationReceiver().cancel(app);
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void dailyAlarmPostsItsNotificationAndSetsTheNext() throws Exception {
		DailyRewardNotificationManager.pushToAlarm(app);
		Date at = new Date(alarms.peekNextScheduledAlarm().triggerAtTime);
		// The next daily alarm falls on tomorrow's date, between 8 and 22 o'clock inclusive.
		assertEquals(new Date(System.currentTimeMillis() + 86400000).getDate(), at.getDate());
		assertTrue(at.getHours() >= 8 && at.getHours() <= 22);
		fire(alarms.peekNextScheduledAlarm(), "ییا جایزه روزانه بگیری");
		assertNotNull(alarms.peekNextScheduledAlarm());
		DailyRewardNotificationManager.cancelAlarm(app);
		assertNull(alarms.peekNextScheduledAlarm());
		nm.cancelAll();
		// The daily receiver given the energy action posts nothing.
		new DailyRewardNotificaitonReceiver().onReceive(app, new Intent("com.solbelor.zf3d.ENERGY_RECOVER_ALARM"));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void mailOpensAChooserWithTheDeviceAndVersion() {
		Activity act = Robolectric.setupActivity(Activity.class);
		MailUtil.sendMailToGM(act, "gm@example.com", "zf3d");
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals("تماس با ما", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "gm@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("zf3d", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"));
		assertTrue(body, body.contains("Version: 1.0\n"));
	}

	@Test
	public void androidUtil() throws Exception {
		Activity act = Robolectric.setupActivity(Activity.class);
		AndroidUtil.SetTheme(act);
		assertEquals(android.R.style.Theme_Material, act.getThemeResId());

		Exception e = new Exception("left out");
		e.setStackTrace(new StackTraceElement[] { new StackTraceElement("A", "b", "A.java", 1),
				new StackTraceElement("C", "d", null, -1) });
		// Each frame becomes its toString plus a newline; a frame with no file prints Unknown
		// Source, and the exception's message is left out.
		assertEquals("A.b(A.java:1)\nC.d(Unknown Source)\n", AndroidUtil.GetStackTrace(e));

		// codes.txt is expected to give two rows of three and four fields; bad.txt and missing.txt
		// give null.
		List<String[]> codes = AndroidUtil.loadTelePurchaseCode(app, "codes.txt");
		assertArrayEquals(new String[] { "a", "b", "c" }, codes.get(0));
		assertArrayEquals(new String[] { "d", "e", "f", "g" }, codes.get(1));
		assertNull(AndroidUtil.loadTelePurchaseCode(app, "bad.txt"));
		assertNull(AndroidUtil.loadTelePurchaseCode(app, "missing.txt"));

		// Without package signatures GetMD5 gives an empty string; with one set it gives the
		// 32-digit hex value below.
		assertEquals("", AndroidUtil.GetMD5(app));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 6 }) };
		assertEquals("06eca1b437c7904cc3ce6546c8110110", AndroidUtil.GetMD5(app));
	}
}
