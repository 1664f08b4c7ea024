/*
 * Shows a home screen of six touchable tiles that toggle a background SnapshotService, open three
 * settings screens or open store listings. It also keeps the shared-preferences flag "100" in step
 * with whether a package named like this one plus ".pro" is installed with a matching signature.
 * onCreate and onResume both recompute that flag and then call proText to redraw the fifth tile.
 * The first tile flips "prefRunning" and calls serviceText, which starts or stops the service to
 * match. A resume counter drives a rating prompt, and a first-run tutorial is started for a result
 * that can close this screen.
 */
package com.talvovex.snapshot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvovex.snapshot.tutorial.Tutorial;

public class HomeActivity extends Activity{
    
    public  final static String NOTIFICATION = "packpro";
	/**
	 * Resolved once at class load to this class's package name; AUTOSTART appends ".pro", and both
	 * serve as package names for the signature check and the package-info lookups.
	 */
	public  static final String ANIMATION = HomeActivity.class.getPackage().getName();
	public  static final String AUTOSTART = ANIMATION + ".pro";
	
	// Declare Variable
	ViewPager mViewPager;
	/**
	 * Assigned in onCreate; the touch listener and the dialog listeners read these, so they stay
	 * null until onCreate has run.
	 */
	Context mContext;
	SharedPreferences myPreference;
	/**
	 * A single editor is reused for every write, and each change is committed right after it is
	 * made.
	 */
	SharedPreferences.Editor editor;
	private ActionBar actionBar;
	
	ActivityManager am;
	
	RelativeLayout r1, r2, r3, r4, r5, r6;
	
	/**
	 * Shared by all six tiles. A press grows the tile to 117% and dims it to 90% opacity over 150
	 * ms; release or cancel restores it, but only release dispatches the tile's action by view id.
	 */
	View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
		@Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	v.animate().scaleX(1.17f).scaleY(1.17f).alpha(0.90f).setDuration(150);
            	break;
            case MotionEvent.ACTION_UP:
            	v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150);
                switch (v.getId()) {
                case R.id.r1:
                	// Toggles "prefRunning". When switching on while all four camApp keys still
                	// hold their "none" default, it opens ExcludeAppsList with "camAppL" passed as
                	// EXTRA_TITLE.
                	if (myPreference.getBoolean("prefRunning", false)){
    					editor.putBoolean("prefRunning", false);
    				}
    				else {
                         editor.putBoolean("prefRunning", true);
                         
                         String camAppL = myPreference.getString("camAppL", "none");
                         String camAppLR = myPreference.getString("camAppLR", "none");
                         String camAppR = myPreference.getString("camAppR", "none");
                         String camAppD = myPreference.getString("camAppD", "none");
                         
                         if (camAppL.equals("none") && camAppLR.equals("none") && camAppR.equals("none") && camAppD.equals("none")){
                        	 Intent intent = new Intent(mContext, ExcludeAppsList.class);
             	             intent.putExtra(Intent.EXTRA_TITLE, "camAppL");
             	             startActivity(intent);
                         }
                         
    				}
    				// The commit must come first because serviceText reads "prefRunning" back from
    				// the preferences to decide whether to start or stop the service.
    				editor.commit();
    				serviceText();
                	break;
                case R.id.r2:
                	Intent intent = new Intent(mContext, SettingsPosFrag.class);
					startActivity(intent);
					// overridePendingTransition has to follow startActivity to replace the default
					// animation; the r2 and r4 tiles use right_slide_in and the r3 tile uses
					// left_slide_in.
					overridePendingTransition(R.anim.right_slide_in, R.anim.item_keep);
                	break;
                case R.id.r3:
                	Intent intent3 = new Intent(mContext, SettingsNotFrag.class);
					startActivity(intent3);
					overridePendingTransition(R.anim.left_slide_in, R.anim.item_keep);
                	break;
                case R.id.r4:
                	Intent intent4 = new Intent(mContext, SettingsMainFrag.class);
					startActivity(intent4);
					overridePendingTransition(R.anim.right_slide_in, R.anim.item_keep);
                    break;
                case R.id.r5:
                	// The market: URI is tried first; if no app handles it,
                	// ActivityNotFoundException falls back to the web address for the same package
                	// id.
                	try {
                        startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + MainAnim.PACKAGE_NAME_PRO)));
                    } catch(ActivityNotFoundException e) {
                        startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                             + MainAnim.PACKAGE_NAME_PRO)));
                    }
                	break;
                case R.id.r6:
                	// Same store fallback as above, but for a fixed package id.
                	try {
                        startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.talvovex.floatify")));
                    } catch(ActivityNotFoundException e) {
                        startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.talvovex.floatify")));
                    }
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            	v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150);
                break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs after the animation.
            return false;
        }
	};
    
	public static Boolean isAnim(Context context) {
		PackageManager localPackageManager = context.getPackageManager();
		// checkSignatures returns 0 (SIGNATURE_MATCH) only when both packages exist and are signed
		// alike, so a missing ".pro" package gives false.
		return (localPackageManager.checkSignatures(HomeActivity.ANIMATION,  HomeActivity.AUTOSTART) == 0) ?
				Boolean.valueOf(true) : Boolean.valueOf(false);
	}
	
    @SuppressWarnings({ "deprecation", "unused" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Request window feature action bar
        setTheme(R.style.AppTheme);
        // Must come before setContentView below, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        
        actionBar = getActionBar();
		if(actionBar != null){
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(getLayoutInflater().inflate(R.layout.action_bar_home, null),
				new ActionBar.LayoutParams(
                     ActionBar.LayoutParams.WRAP_CONTENT,
                     ActionBar.LayoutParams.MATCH_PARENT,
                     Gravity.CENTER
				));
			// Opaque dark grey background, as an ARGB value with full alpha.
			actionBar.setBackgroundDrawable(new ColorDrawable(0xFF282828));
		}
         
        setContentView(R.layout.activity_home);
       
        // The preferences and the editor must exist before the licence check below writes through
        // the editor.
        myPreference = PreferenceManager.getDefaultSharedPreferences(this);
        editor = myPreference.edit();
        mContext = this;
       
       
        // Check Pro key and version code
        if (isAnim(this)) {
            // Reached only on a signature match; a ".pro" versionCode of 1 or more sets "100"
            // true. Every other path writes false, so the flag reflects the current install state
            // on each creation.
            PackageInfo pi = getInfo();
            int versionCode = pi.versionCode;
            if (versionCode >= 1){
         	   editor.putBoolean("100", true);
 	           editor.commit();
            }
            else {
	           editor.putBoolean("100", false);
	           editor.commit();
            }
        } else {
	   	   editor.putBoolean("100", false);
	   	   editor.commit();
        }
      
        
        // All six tiles share one listener, which tells them apart by view id.
        r1 = (RelativeLayout)findViewById(R.id.r1);
		r1.setOnTouchListener(myOnTouchListener);
		
		r2 = (RelativeLayout)findViewById(R.id.r2);
		r2.setOnTouchListener(myOnTouchListener);
		
		r3 = (RelativeLayout)findViewById(R.id.r3);
		r3.setOnTouchListener(myOnTouchListener);
		
		r4 = (RelativeLayout)findViewById(R.id.r4);
		r4.setOnTouchListener(myOnTouchListener);
		
		r5 = (RelativeLayout)findViewById(R.id.r5);
		r5.setOnTouchListener(myOnTouchListener);
		
		r6 = (RelativeLayout)findViewById(R.id.r6);
		r6.setOnTouchListener(myOnTouchListener);
           
        // An unset "tut_2" means the tutorial has not been completed: it starts with request code
        // 1, which onActivityResult checks. Otherwise the Eula is shown, so only one of the two
        // appears per creation.
        boolean hasBeenShown = myPreference.getBoolean("tut_2", false);
    	if(!hasBeenShown){
            Intent intent = new Intent(this, Tutorial.class);
            startActivityForResult(intent, 1);
         }
		 if (hasBeenShown){
			 Eula eula = new Eula(this);
	    	 eula.show();
		 }
        
		 // Brings the service in line with the saved "prefRunning" value on every creation,
		 // starting it if it should run.
		 serviceText();
		 proText();
    }
    
	@Override
	public void onPause() {
		super.onPause();
		Log.i("", "Pause");
		// Each call only asks the runtime to collect garbage; it does not force a collection.
		System.gc();
		System.gc();
		System.gc();
			
	}
	
	@Override
    public void onResume() {
        super.onResume();
      
        // Check Pro key and Version code
        if(isAnim(this)) {
        	// Repeats the onCreate check so that installing or removing the ".pro" package while
        	// this screen is paused shows up when it returns.
        	PackageInfo pi = getInfo();
            int versionCode = pi.versionCode;
            if (versionCode >= 1){
          	   editor.putBoolean("100", true);
  	           editor.commit();
    	 }
         else {
     	   editor.putBoolean("100", false);
     	   editor.commit();
         }
        } else {
    	   editor.putBoolean("100", false);
    	   editor.commit();
        }
        
        // "mCount205" counts resumes. The check runs before the increment, so with a start of 0
        // the prompt first shows on the 16th resume, when 15 is read, and again when 30 and 60 are
        // read.
        int Counts = myPreference.getInt("mCount205", 0);
        Boolean mRate = myPreference.getBoolean("mRate205", false);
        
        if ((Counts == 15 || Counts == 30 || Counts == 60) && mRate == false){
 		      
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setCancelable(false);
	            builder.setTitle(getString(R.string.support));
	            builder.setMessage(getString(R.string.rating));
				
				// The labels sit opposite to the button roles: "yesok" is the negative button and
				// "nothanks" the positive, so the attached listener, not the slot, decides the
				// effect.
				builder.setNegativeButton(getString(R.string.yesok), new OkOnClickListener());
				builder.setPositiveButton(getString(R.string.nothanks), new CancelOnClickListener());
				
				AlertDialog dialog = builder.create();
				dialog.show();
	}
        
        // Counting stops after rating or once 65 is stored, so the thresholds can't be passed
        // again.
        if ( mRate != true && Counts < 65){
           editor.putInt("mCount205", Counts+1);
           editor.commit();
        }
        
        proText();
    }
	
	/**
	 * Opens this app's store listing with the same web fallback, then sets "mRate205", which ends
	 * both the prompt and the counting.
	 */
	final class OkOnClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			try {
                startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + MainAnim.PACKAGE_NAME)));
            } catch(ActivityNotFoundException e) {
                startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                                                     + MainAnim.PACKAGE_NAME)));
            }
			dialog.dismiss();
			editor.putBoolean("mRate205", true);
			editor.commit();
		 }
		}
	
	final class CancelOnClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Only dismisses; the counter keeps rising, so the prompt returns at the next
			// threshold.
			dialog.dismiss();
		 }
		}
	
	private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running services by class name against SnapshotService and returns true on the
        // first hit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SnapshotService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
	
	public void serviceText(){
		TextView text = (TextView) findViewById(R.id.text1);
		ImageView image = (ImageView) findViewById(R.id.image1);
		
		if (myPreference.getBoolean("prefRunning", false)){
			// startService is skipped when the service is already running; stop is called whenever
			// the flag is off, running or not.
			if (!isMyServiceRunning()){
				start();
			}
			text.setText(R.string.pref_running_on);
			image.setImageResource(R.drawable.x_stop);
		}
		else {
			stop();
			text.setText(R.string.pref_running_off);
			image.setImageResource(R.drawable.x_run);
		}
	}
	
	public void proText(){
		ImageView image = (ImageView) findViewById(R.id.image5);
		TextView text = (TextView) findViewById(R.id.text5);
		// String.valueOf(100) yields the key "100", the same flag that the licence checks write.
		int x = 100;
		if (myPreference.getBoolean(String.valueOf(x), false)){
			image.setImageResource(R.drawable.x_unlock);
			text.setText(R.string.pref_thanks);
		}
		else{
			image.setImageResource(R.drawable.x_pro);
			text.setText(R.string.pref_info_pro);
		}
	}
	
	// Starts the SnapshotService
    public void start() {
		startService(new Intent(this, SnapshotService.class));
	}
       // Stops the SnapshotService
	public void stop() {
		  stopService(new Intent(this, SnapshotService.class));
	}
	
    /**
     * Returns null when this package can't be found, after printing the stack trace; getInfo does
     * the same for the ".pro" package.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo( HomeActivity.ANIMATION, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
    
    private PackageInfo getInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo( HomeActivity.AUTOSTART, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
	
    @Override
 	public void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);  
 		// Only the tutorial's request code is handled; if "tut_2" is still unset when it returns,
 		// this screen finishes, whatever the resultCode.
 		if(requestCode == 1){
 			boolean hasBeenShown = myPreference.getBoolean("tut_2", false);
 	    	if(!hasBeenShown){
 	    		finish();
 	    	}
 		}
    }
	
}
