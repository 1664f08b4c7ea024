/*
 * Device-admin receiver whose onEnabled callback does nothing.
 */
package com.talvovex.snapshot;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class DevAdminRec extends DeviceAdminReceiver {
	
    @Override
    public void onEnabled(Context context, Intent intent) {
    }

}
