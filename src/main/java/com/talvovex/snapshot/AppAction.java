/*
 * Short-lived activity that asks for keyguard dismissal when its window attaches, then finishes
 * itself 65 ms after creation.
 */
package com.talvovex.snapshot;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class AppAction extends Activity {
	
	final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		PendingIntent pendingIntent = intent.getParcelableExtra("pendingIntent");
		
		// Runs on the main-thread handler, so finish happens after onCreate returns and no sooner
		// than 65 ms.
		handler.postDelayed(mFinish, 65);		
	}    
   
    @Override
    public void onAttachedToWindow() {
    	Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }     
    
    @Override
    public void onPause() {
    	super.onPause();
    }

    Runnable mFinish = new Runnable() {
    	@Override
    	public void run() {
    		finish();
    	}
    };
}
