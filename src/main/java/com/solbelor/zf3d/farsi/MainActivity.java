/*
 * Passes the activity's create, result and destroy events to ActivityMessage: after the base class
 * has run on create and on results, and before the base class tears down on destroy.
 */
package com.solbelor.zf3d.farsi;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: hands its lifecycle to ActivityMessage.
 */
public class MainActivity extends UnityPlayerActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityMessage.onCreate(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityMessage.onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy() {
		ActivityMessage.onDestroy();
		super.onDestroy();
	}
}
