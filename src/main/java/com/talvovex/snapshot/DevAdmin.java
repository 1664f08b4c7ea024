package com.talvovex.snapshot;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the user to make DevAdminRec an active device admin, which lockNow needs, then finishes.
 */
public class DevAdmin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, DevAdminRec.class));
		startActivity(intent);
		// Finishes at once; the system's add-admin screen carries on alone, and this activity
		// never shows anything.
		finish();
	}
}
