/*
 * Shows a full-screen window over the lock screen, turns the screen on and asks to dismiss the
 * keyguard, then sends its task to the back after 800 ms. It waits for the user to unlock. On
 * unlock, ScreenReceiver starts the still-image camera of the package passed in EXTRA_TITLE,
 * unregisters itself and finishes this activity through the static mInstance.
 */
package com.talvovex.snapshot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

public class App extends Activity {
	/**
	 * Holds the most recently created instance; ScreenReceiver uses it to finish and animate the
	 * activity.
	 */
	private static App mInstance = null;
	long currentTime;
	String pkg;
	
	final Handler handler = new Handler();
	BroadcastReceiver mReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		currentTime = System.currentTimeMillis();
		// If the extra is absent this is null, and setPackage(null) later leaves the camera intent
		// unrestricted.
		pkg = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		
		// ACTION_USER_PRESENT arrives once the keyguard is gone, so the camera starts only after
		// the user unlocks.
		IntentFilter filter = new IntentFilter( Intent.ACTION_USER_PRESENT );
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);
		
		setContentView(R.layout.activity_app);
		
		overridePendingTransition(R.anim.item_keep, R.anim.item_fade_in);	
		
		mInstance = this;
		// The task goes to the back, but the receiver stays registered until unlock or
		// destruction.
		handler.postDelayed(mMoveToBack, 800);
	}    
   
    @Override
    public void onAttachedToWindow() {
    	Window window = getWindow();        
        // The same bits are passed as value and mask, so all four flags are set and no others are
        // changed.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }    
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();    	
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Removes the pending move-to-back so it cannot run after destruction, and the receiver
    	// unless it already unregistered itself.
    	handler.removeCallbacks(mMoveToBack);
    	if (mReceiver != null) unregisterReceiver(mReceiver);
    }

    Runnable mMoveToBack = new Runnable() {
    	@Override
    	public void run() {
    		moveTaskToBack(true);
    	}
    };    
    
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            	Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            	// The camera gets its own task, and an existing instance is brought forward or
            	// reused at the top instead of being stacked again.
            	cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	cameraIntent.setPackage(pkg);
            	// A missing camera activity is caught and logged, so unregistering and finishing
            	// below still run.
            	try {
            		startActivity(cameraIntent);
            	} catch(Exception e){
            		e.printStackTrace();
            	}
            	
            	// Nulling the field keeps onDestroy from unregistering again, which would throw
            	// IllegalArgumentException.
            	if (mReceiver != null) unregisterReceiver(mReceiver);
            	mReceiver = null;
            	
            	mInstance.finish();
            	mInstance.overridePendingTransition(R.anim.item_fade_in, R.anim.item_fade_out);          			            
            }
        }
    }  	
}
