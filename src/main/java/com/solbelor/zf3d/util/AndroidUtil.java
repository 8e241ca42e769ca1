/*
 * Static Android helpers for theme choice, stack-trace text, reading a tab-separated asset table
 * and hashing the app's signing certificate. The methods share no state and can be called in any
 * order.
 */
package com.solbelor.zf3d.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtil {
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void SetTheme(Activity act) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			act.setTheme(android.R.style.Theme_Material);
		} else {
			act.setTheme(android.R.style.Theme_Holo);
		}
	}

	/**
	 * Joins the frames one per line, without the exception's type or message; an empty trace gives
	 * "".
	 */
	public static String GetStackTrace(Exception e) {
		StackTraceElement[] s = e.getStackTrace();
		String error = "";
		for (StackTraceElement el : s) {
			error += el.toString() + "\n";
		}
		return error;
	}

	/**
	 * Returns one array per line, or null for the whole file if any line has a bad field count or
	 * the asset cannot be read.
	 */
	public static List<String[]> loadTelePurchaseCode(Context context,
			String filename) {
		try (InputStreamReader in = new InputStreamReader(context.getAssets()
				.open(filename));
				BufferedReader r = new BufferedReader(in)) {

			String line;
			List<String[]> result = new ArrayList<String[]>();

			while ((line = r.readLine()) != null) {
				// String.split drops trailing empty fields, so "a\tb\tc\t" counts as 3 fields,
				// while an empty line yields 1 field and fails the check.
				String[] ss = line.split("\t");
				if (ss.length != 3 && ss.length != 4) {
					Log.e("xxx",
							filename + " format error:"
									+ line);
					return null;
				}

				if (ss.length == 3) {
					result.add(new String[] { ss[0], ss[1], ss[2] });
				} else {
					result.add(new String[] { ss[0], ss[1], ss[2], ss[3] });
				}
			}
			return result;
		} catch (IOException e) {
			Log.e("xxx",
					"zf3d_android_ui.jar  " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the MD5 of the first signing certificate as 32 lowercase hex characters, or "" when
	 * there are no signatures or any step throws.
	 */
	public static String GetMD5(Context ctx) {
		String hashText = "";
		try {
			Signature[] sigs = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(),
							PackageManager.GET_SIGNATURES).signatures;
			if (sigs.length != 0) {
				Signature sig = sigs[0];
				byte[] bytesOfMessage = sig.toByteArray();
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.reset();
				md.update(bytesOfMessage);
				byte[] digest = md.digest();
				// Signum 1 reads the digest as unsigned; toString(16) drops leading zeros, e.g. a
				// digest starting 0x0A gives 31 characters, so one "0" is prepended below.
				BigInteger bigInt = new BigInteger(1, digest);
				hashText = bigInt.toString(16);
				// Now we need to zero pad it if you actually want the full 32
				// chars.
				while (hashText.length() < 32) {
					hashText = "0" + hashText;
				}
				return hashText;
			}
		} catch (Exception e) {
			// fall back to an empty hash
		}
		return hashText;
	}
}
