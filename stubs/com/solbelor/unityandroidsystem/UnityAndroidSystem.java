// Stand-in for the UnityAndroidSystem library (not served): ShowProgress shows or hides an
// indeterminate, non-cancelable progress dialog on the current Unity activity.
package com.solbelor.unityandroidsystem;

import android.app.ProgressDialog;

import com.unity3d.player.UnityPlayer;

public class UnityAndroidSystem {
	static ProgressDialog dialog;

	public static void ShowProgress(final boolean show) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (show && dialog == null) {
					dialog = ProgressDialog.show(UnityPlayer.currentActivity, null, null, true, false);
				} else if (!show && dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}
}
