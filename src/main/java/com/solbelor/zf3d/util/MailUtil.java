/*
 * Opens a chooser for sending an email to a given address with device, OS, locale and app version
 * details in the body, so support mail arrives with that context.
 */
package com.solbelor.zf3d.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class MailUtil {
	/**
	 * MIME type for the send intent, which limits the chooser to apps that handle email messages.
	 */
	private static String type = "message/rfc822";
	private static final String[] ccAddr = {};

	private static String body(Activity act) {
		// The leading blank lines leave room for the user's own text above the device details.
		String str = "\n\n\n\n\n";

		try {
			str += "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n";
			str += "OS Version: " + Build.VERSION.RELEASE + "\n";

			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			str += "Language: " + language + "\n";
			String country = locale.getCountry();
			str += "Country: " + country + "\n";

			PackageManager manager = act.getPackageManager();
			PackageInfo info = manager.getPackageInfo(act.getPackageName(), 0);
			String version = info.versionName;

			str += "Version: " + version + "\n";
		} catch (Exception e) {
			e.printStackTrace();
		}

		str += "----DO NOT DELETE----\n";
		return str;
	}

	public static void sendMailToGM(Activity act, String mailAddr,
			String subject) {
		String[] toAddr = { mailAddr };

		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, toAddr);

			if (ccAddr.length > 0)
				emailIntent.putExtra(Intent.EXTRA_CC, ccAddr);

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body(act));
			emailIntent.setType(type);

			// Any failure to start the chooser is printed and ignored, so the caller gets no
			// error.
			act.startActivity(Intent.createChooser(emailIntent, "تماس با ما"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
