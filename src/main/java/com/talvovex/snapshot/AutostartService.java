/*
 * Starts SnapshotService after boot only when both prefRunning and prefMiscAuto are true; a
 * missing key counts as true.
 */
package com.talvovex.snapshot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AutostartService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {					
			// This is the file name PreferenceManager's default preferences use, so the settings
			// screens' values are read here.
			SharedPreferences settings = context.getSharedPreferences(context.getPackageName()+"_preferences",Context.MODE_PRIVATE);		
			if (settings.getBoolean("prefRunning", true) && settings.getBoolean("prefMiscAuto", true)) {
				Intent serviceIntent = new Intent(context, SnapshotService.class);
		    	context.startService(serviceIntent);
			}
		}
	}			
}
