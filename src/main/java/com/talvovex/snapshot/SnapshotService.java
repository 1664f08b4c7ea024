/*
 * Opens a camera app when the device is held in one of four orientations after the screen turns
 * on. The screen-on broadcast starts a sensor session: an optional proximity check runs first,
 * then the accelerometer is registered and a pending unregister caps how long it stays on.
 * onSensorChanged times how long a pose is held. activatePositionHold extends that cap, and
 * launchIntent starts the chosen camera in a way that fits the lock state. When a camera was
 * launched from the lock screen with relock enabled, a polling thread locks the screen through
 * device admin once that camera leaves the top of the recent tasks. Preference changes update the
 * cached settings while the service runs.
 */
package com.talvovex.snapshot;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SnapshotService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener {
    
    private static final int SDK_NUMBER = Build.VERSION.SDK_INT;  

    private ArrayList<String> appsNotify = null;
    

    ImageView listBg = null;
    ImageView imgbtn = null;
       
    
    int currSel = 0;
    
    float x_down     = 0;
    float y_down     = 0;
    float x_up       = 0;
    float y_up       = 0;
    float x_move     = 0;
    float x_move_tmp = 0;
    float y_move_tmp = 0;
    float y_move     = 0;
    
    int backMove = 0;

    int state_start           = 0;
    int hideTime              = 5000;
    int hideTimeLock          = 5000;

    int state_doublepress_left = 0;
    int state_doublepress_right = 0;  
    int state_doublepress_bot = 0; 
    int state_elongpress = 0;

    int state_ud_left = 0;
    int state_ud_right = 0;
    int state_ud_bot = 0;
    int state_back = 0;
    
    int state_z_left = 0;
    int state_z_right = 0;
    int state_z_bot = 0;
    
    int state_back_left = 0;
    int state_back_right = 0;
    int state_back_bot = 0;
    
    int state_recent = 0;
    
    Boolean keyguardDisabled = false;    
    Boolean isActiveNotif = false;
    
    Boolean isLand     = false;
    Boolean isLandR    = false;
    Boolean isDown     = false;
    Boolean isScreen   = false;
    /**
     * True while a hold is being timed. Set when an assigned pose is first seen, and cleared by
     * unregisterPosition or by a failed check in onSensorChanged.
     */
    Boolean isPosition = false;
    Boolean isPower = false;
    /**
     * Only set true if prefPower was on when power was connected. Together with isPower it
     * suppresses the screen-on sensor session while charging.
     */
    Boolean isPowerConnected = false;
    
    private final Lock lock = new ReentrantLock();
    private final Condition eventReceived = lock.newCondition();
    private boolean firstEventOccurred = false;
    

    Boolean fromLock      = false;
    

    Boolean visiIndicator_1 = true;
    Boolean visiIndicator_2 = true;
    Boolean visiIndicator_3 = true;
    
    

    Boolean isHidden       = false;
    Boolean isSystem       = false;
    
    Boolean isShadow       = false;
    Boolean isKilled       = false;

    Boolean isHide       = false;
    Boolean isHaloSingle = false;
    Boolean isMulti = false;
    Boolean isMultiPos = false;
    Boolean isMultiTop = false;
    Boolean isMultiBottom = false;
    Boolean isLight = false;

    String position = "none";
    String botPos = "none";
    
    /**
     * Loop condition of the mAppObserver thread. Cleared in onDestroy so the thread leaves its
     * loop after its current sleep.
     */
    Boolean mFgApp = true;
    /**
     * Arms the foreground watch in mAppObserver. launchIntent sets it from isRelock only when the
     * keyguard is showing. Screen off and a completed relock clear it.
     */
    Boolean checkApp = false;
    
    String flash = "off";

    /**
     * Written only by the observer thread from the most recent task's package.
     */
    String packageNameNow = "emp";
    String packageNameLast = "empty";
    String classNameNow = "emp";
    String classNameLast = "empty";
    
    Ringtone ring = null;
    Boolean isAgain = false;
    int panel_type = 0;

 
    private NotificationManager mNM;
        
    private int NOTIFICATION = R.string.service_started;
    
    String appsExcl = "none";
    String appsFav1 = "none";
    String appsFav2 = "none";
    String appsFav3 = "none";
    String appsFav4 = "none";
    String appsNoti = "none";
    String appsRecent = "none";
    String appsKill = "none";

    int state_move_list = 0;
    int state_longpress_list = 0;
    int state_move = 0;

   
    private ArrayList<String> runningApps = null;
    
    View sideView = null;

    long lastClickTime = 0;
    long currClickTime = 0;
    
    /**
     * Camera package per pose, read from preferences. The value "none" disables that pose through
     * isLand, isLandR, isDown or isScreen.
     */
    String camAppL = "empty";
    String camAppLR = "empty";
    String camAppR = "empty";
    String camAppD = "empty";
    
    /**
     * Package of the last camera launched from onSensorChanged. The observer thread compares the
     * top task against it.
     */
    String againPkg = "empty";
    Boolean showAgain = false;
    /**
     * Set once the observer has seen againPkg on top. Only after that can a different top package
     * trigger the relock.
     */
    Boolean isAgainFg = false;
    
    Boolean secureLock = false;
    Boolean isRelock = false;
    Boolean isOnlyLockscreen = false;
    Boolean isShortcut = false;
    Boolean isExclude = false;
    Boolean isDirect = false;

    Boolean isScreenOn = true;
    Boolean lockedState = false;
    Boolean isForce = false;
    Boolean isVibr = false;
    Boolean isNotify;

    
    /**
     * Hold time in ms a pose must be kept before launching. With the default 0, any later event
     * whose timestamp differs from the hold start launches.
     */
    int sensitivity;
    /**
     * Wall-clock time (System.currentTimeMillis) at which the current hold began.
     */
    long lastUpdate = 0;
    /**
     * Accelerometer session length in ms, read from prefSensorTimeoutMsNew each time sensors are
     * activated.
     */
    int timeout;
    // Uptime at which the pending mUnreg runs.
    long unregAt;

    
    Vibrator vibe;
    
    

    OrientationEventListener orl;
    
    
    
    
    Boolean isSwitch  = false;

    
    KeyguardManager.KeyguardLock keyguard;
    KeyguardManager km;


    
    PowerManager powerManager;

    
    Thread myThread;
    
    
    
    
    SensorManager mSensorManager;
    Sensor positionSensor;
    Sensor proxySensor;
    

    
    // / PREFERENCES

    static SharedPreferences myPreference;

    static int paddingGd;
    static int widthL;
    static int widthP;

    @Override
    public void onCreate() {
        super.onCreate();

        
        // The listener is registered on the same static instance, so onSharedPreferenceChanged
        // receives every change made through the default preferences.
        myPreference = PreferenceManager
                .getDefaultSharedPreferences(this);
        myPreference.registerOnSharedPreferenceChangeListener(this);
        editor = myPreference.edit();
        
        
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);


        // Cache the preference values once here; onSharedPreferenceChanged keeps them current
        // afterwards.
        isOnlyLockscreen = myPreference.getBoolean("prefOnlyLockscreen", false);
        isRelock = myPreference.getBoolean("prefRelock", true);
        
        isVibr = myPreference.getBoolean("prefVibr", true);
        
        sensitivity =  myPreference.getInt("prefSensitivityMs", 0);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        isPower = myPreference.getBoolean("prefPower", false);
        isPowerConnected = false;
        

        
        camAppL = myPreference.getString("camAppL", "none");
        camAppLR = myPreference.getString("camAppLR", "none");
        camAppR = myPreference.getString("camAppR", "none");
        camAppD = myPreference.getString("camAppD", "none");
        
        // Each pose counts as enabled only when a package other than "none" is assigned to it.
        // onSensorChanged tests these four flags.
        if (camAppL.equals("none")){
            isLand = false;
        } else {
            isLand = true;
        }
        if (camAppLR.equals("none")){
            isLandR = false;
        } else {
            isLandR = true;
        }       
        if (camAppR.equals("none")){
            isDown = false;
        } else {
            isDown = true;
        } 
        if (camAppD.equals("none")){
            isScreen = false;
        } else {
            isScreen = true;
        }

        

        km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguard = km.newKeyguardLock("Snapshot");
        

        // startForeground is called here only when the notification preference is on.
        isNotify = myPreference.getBoolean("prefNotify", true);
        if (isNotify){
            showNotification();

        }

        // Start the polling thread disarmed. It sleeps in 2 s steps until launchIntent sets
        // checkApp.
        checkApp = false;
        myThread = new Thread(mAppObserver);
        myThread.start();
        
        
        //// Screen receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        mReceiver = new ScreenReceiver();
        // One receiver handles screen on/off, unlock and charger events, which start and stop the
        // sensor sessions.
        registerReceiver(mReceiver, filter);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE); 

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Either sensor may be absent and getDefaultSensor then returns null. The register and
        // unregister methods check for null.
        positionSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        proxySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        
        
    }
    
    @Override
    public void onDestroy() {
        // Stop the accelerometer first so no sensor callback reaches a service being torn down.
        unregisterPosition();
        myPreference.unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(mReceiver);
        // Ends the observer loop. It stops after at most one sleep, which is 2 s when disarmed.
        mFgApp = false;
        
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder, which gives callers in the same process direct access to this
        // instance.
        return mBinder;
    }




    public void registerPosition(){

        if (positionSensor != null)
            mSensorManager.registerListener(this, positionSensor, SensorManager.SENSOR_DELAY_NORMAL);
  
    }
    
    /**
     * Clearing isPosition here means the next registration must see a fresh entry into a pose
     * before any launch.
     */
    public void unregisterPosition(){
    	isPosition = false;
        if (positionSensor != null)
        mSensorManager.unregisterListener(this, positionSensor);
    }
    
    public void registerProxy(){
        if (proxySensor != null)
        mSensorManager.registerListener(this, proxySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    public void unregisterProxy(){
        if (proxySensor != null)
        mSensorManager.unregisterListener(this, proxySensor);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Axis values are in m/s² with gravity near 9.8. A reading of x=9.5, y=0.3, z=1.2 matches
        // the first pose, because x > 8 and y and z are both near zero, so it is served by
        // camAppL.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            long curTime = System.currentTimeMillis();
            
            // Launch the camera app of the held orientation once it was kept longer than the sensitivity delay
            if ((curTime - lastUpdate) > sensitivity && isPosition) {
                if (x > 8 && (y < 4 && y > -4) && (z < 5 && z > -5) && isLand) {
                    againPkg = camAppL;
                    launchIntent(camAppL);
                    // Unregistering clears isPosition and stops accelerometer events, and the return
                    // keeps the timing block below from starting a new hold on this event, so a
                    // single hold launches the camera only once.
                    unregisterPosition();
                    return;
                } else if (x < -8 && (y < 4 && y > -4) && (z < 5 && z > -5) && isLandR) {
                    againPkg = camAppLR;
                    launchIntent(camAppLR);
                    unregisterPosition();
                    return;
                } else if ((x < 4 && x > -4) && y < -8 && (z < 5 && z > -5) && isDown) {
                    againPkg = camAppR;
                    launchIntent(camAppR);
                    unregisterPosition();
                    return;
                } else if ((x < 4 && x > -4) && (y < 4 && y > -4) && z < -5 && isScreen){
                    againPkg = camAppD;
                    launchIntent(camAppD);
                    unregisterPosition();                
                    return;
                } else {
                    // The pose held at the deadline is no longer an assigned one. The hold is
                    // dropped, and the block below starts a new one with a new lastUpdate if the
                    // current pose qualifies.
                    isPosition = false;
                }
            }
            
            // Start timing when the device enters an orientation that has a camera app assigned
            if (x > 8 && (y < 4 && y > -4) && (z < 5 && z > -5) && isLand) {
                // Only the first event in a pose starts the hold. Later events keep lastUpdate,
                // and leaving the pose briefly does not reset it. Example: with sensitivity 1000
                // and a hold started at t=0, moving away at 600 and back at 900 still launches on
                // the first event after 1000 if the pose then matches.
                if (isPosition == false){
                    isPosition = true;
                    lastUpdate = curTime;
                    activatePositionHold();
                }
            } else  if (x < -8 && (y < 4 && y > -4) && (z < 5 && z > -5) && isLandR) {
                if (isPosition == false){
                    isPosition = true;
                    lastUpdate = curTime;
                    activatePositionHold();
                }
            } else if ((x < 4 && x > -4) && y < -8 && (z < 5 && z > -5) && isDown) {
                if (isPosition == false){
                    isPosition = true;
                    lastUpdate = curTime;
                    activatePositionHold();
                }
            } else if ((x < 4 && x > -4) && (y < 4 && y > -4) && z < -8 && isScreen) {
                if (isPosition == false){
                    isPosition = true;
                    lastUpdate = curTime;
                    activatePositionHold();
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading of exactly 0 counts as covered, which blocks the accelerometer from
            // starting in activateSensors. Any other distance clears it.
            if (event.values[0] == 0) {
                isPocket = true;
            } else {
                isPocket = false;
            }
        }
    }
    
    /**
     * Show a notification while this service is running.
     */
    private void showNotification() {
    		CharSequence text1 = getText(R.string.service_started);
    		CharSequence text2 = getText(R.string.service_running);
    		CharSequence text3 = getText(R.string.service_configure);

            // Set the icon, scrolling text and timestamp
            Notification notification = new Notification(R.drawable.notify, text1,
            System.currentTimeMillis());
            
            PackageManager manager = getPackageManager();
            // Tapping the notification opens this app's own launcher activity, brought forward
            // rather than stacked because of SINGLE_TOP.
            Intent i = manager.getLaunchIntentForPackage("com.talvovex.snapshot");
            
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
        
            // Set the info for the views that show in the notification panel.
            notification.setLatestEventInfo(this, text2, text3, contentIntent);

        	// Ongoing and no-clear keep the notification from being dismissed while the service
        	// runs.
        	notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        	
            // Makes the service a foreground service tied to the NOTIFICATION id. hideNotification
            // undoes both.
            startForeground(NOTIFICATION, notification);
    }
   
    
    private void hideNotification() {
        // Passing true removes the notification as well as the foreground state.
        stopForeground(true);
    }
    
  //////////Preferences//////////////
    
    public void readVibr(){
        isVibr = myPreference.getBoolean("prefVibr", true);
    }
    

    
    /**
     * Locks the screen through device admin. If this component is not yet an active admin, it
     * opens DevAdmin instead, so that call does not lock.
     */
    private void screenOff() {
    	ComponentName me = new ComponentName(this, DevAdminRec.class);
    	DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (!dpm.isAdminActive(me)) {
        	Intent intent = new Intent(this, DevAdmin.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        	// Started from a service, so NEW_TASK is needed; NO_HISTORY keeps the admin prompt out
        	// of the back stack.
        	startActivity(intent);
        } else {
        	dpm.lockNow();
        }
    }



    SharedPreferences.Editor editor;

    public static final int SIDE_LEFT = 1;
    public static final int SIDE_TOP = 2;
    public static final int SIDE_RIGHT = 3;
    public static final int SIDE_BOTTOM = 4;


    ActivityManager am;


    public static final String EXCLUDE_LIST = "exclude_list";

	/**
	 * Each key refreshes only its own field. For the camera keys, the matching orientation flag is
	 * also recomputed.
	 * prefNotify also shows or hides the notification.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Each branch re-reads through myPreference rather than the pref argument.
        if (key.equals("prefSensitivityMs")) {
            sensitivity =  myPreference.getInt("prefSensitivityMs", 0);

        } else if (key.equals("prefOnlyLockscreen")) {
            isOnlyLockscreen =  myPreference.getBoolean("prefOnlyLockscreen", false);

        } else if (key.equals("prefVibr")) {
            isVibr =  myPreference.getBoolean("prefVibr", true);

        } else if (key.equals("prefForce")) {
        } else if (key.equals("prefPower")) {
            isPower = myPreference.getBoolean("prefPower", false);

        } else if (key.equals("camAppL")) {
            camAppL =  myPreference.getString("camAppL", "none");
            if (camAppL.equals("none")){
                isLand = false;
            } else {
                isLand = true;
            }
        } else if (key.equals("camAppLR")) {
            camAppLR =  myPreference.getString("camAppLR", "none");
            if (camAppLR.equals("none")){
                isLandR = false;
            } else {
                isLandR = true;
            }
        } else if (key.equals("camAppR")) {
            camAppR =  myPreference.getString("camAppR", "none");
            if (camAppR.equals("none")){
                isDown = false;
            } else {
                isDown = true;
            }
        } else if (key.equals("camAppD")) {
            camAppD =  myPreference.getString("camAppD", "none");
            if (camAppD.equals("none")){
                isScreen = false;
            } else {
                isScreen = true;
            }
        } else if (key.equals("prefRelock")) {
            isRelock = myPreference.getBoolean("prefRelock", false);
        } else if (key.equals("prefNotify")) {
            isNotify = myPreference.getBoolean("prefNotify", true);
            // Toggling the preference moves the service in or out of the foreground right away.
            if (isNotify) {
                showNotification();
            } else {
                hideNotification();
            }
        }
	}
	
    /**
     * Starts the camera for pkg, choosing the route by lock state. Every startActivity is wrapped
     * so a package that cannot handle the intent only logs a stack trace.
     */
    private void launchIntent(String pkg){
        if (isVibr && vibe != null){
            vibe.vibrate(50);
        }
        // True while the keyguard is showing. Only this path can arm the relock watch.
        if (km.inKeyguardRestrictedInputMode()) {
            // Arms mAppObserver only if relock is enabled. A launch on an unlocked device never
            // relocks.
            checkApp = isRelock;
            if (km.isKeyguardSecure()){

                // With a secure keyguard, the secure still-image action is limited to pkg, so only
                // that camera's lock-screen mode can answer.
                Intent secure_camera_intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
                secure_camera_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                secure_camera_intent.setPackage(pkg);
                try {
                    startActivity(secure_camera_intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
    
            } else {
                // Without a secure keyguard, the App activity is started instead and receives the
                // target package in EXTRA_TITLE.
                Intent i = new Intent(this, App.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            	i.putExtra(Intent.EXTRA_TITLE, pkg);
                try {
                	startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                

            }
        } else {
            // Unlocked path: the plain still-image camera action limited to pkg.
            Intent camera_intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            camera_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            camera_intent.setPackage(pkg);

            try {
                startActivity(camera_intent);
                
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    
    /**
     * Returns true only while the phone is ringing. An ongoing off-hook call returns false.
     */
    public static boolean isCallActive(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }
    


    

    
    String MY_LIST_1 = "my_apps_list_1";
    String MY_LIST_2 = "my_apps_list_2";
    
    
    Boolean autoNotif = false;
    Boolean isSeparate = false;
    Boolean isWake = false;
    /**
     * Set by proximity events. activateSensors resets it before each check.
     */
    Boolean isPocket = false;
    Boolean isScreenOff = false;



    
    Boolean isDisableGuard = false;
    

    
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    
    BroadcastReceiver mReceiver;
    
    Boolean isActionOpen = false;
    
    

    
        /**
         * Binder handed out by onBind; getService returns the running instance.
         */
        public class LocalBinder extends Binder {
        	SnapshotService getService() {
                return SnapshotService.this;
            }
        }
        
    
        public class ScreenReceiver extends BroadcastReceiver {
        	
            @Override
            public void onReceive(final Context context, Intent intent) {
                if(intent != null) {
                    
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                        // Skips the session when charging with prefPower on, or while the phone is
                        // ringing.
                        if ((!isPowerConnected || !isPower) && !isCallActive(context)){
    
                            // When locked, sensors always start. When unlocked, they start only if
                            // the lockscreen-only preference is off.
                            if (km.inKeyguardRestrictedInputMode()){ //it is locked
                                activateSensors();                            
                            } else if (!km.inKeyguardRestrictedInputMode() && !isOnlyLockscreen) {
                                activateSensors();
                            }
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        // Screen off ends the session and disarms the relock watch, so a camera
                        // left open does not trigger a lock later.
                        unregisterPosition();
                        checkApp = false;
                        isAgainFg = false;
                    } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {                    	
                    	// Unlocking ends any sensor session still running.
                    	unregisterPosition();
                    } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                        isPowerConnected = false;
                    } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
                        if (isPower) {
                            isPowerConnected = true;
                        }
                    }
                }
            }
        }
        
        private void activateSensors(){
            
            // Session length is re-read on every activation, so a new value applies from the next
            // screen-on.
            timeout = myPreference.getInt("prefSensorTimeoutMsNew", 500);
            Boolean isPocketCheck = myPreference.getBoolean("prefPocketCheck", false);
            
            // Reset before the proximity sensor reports, so a stale covered state does not block
            // this session.
            isPocket = false;
            if (isPocketCheck){
                // The proximity sensor gets 400 ms to report. Then it is unregistered, and the
                // accelerometer starts only if no covered reading arrived. This delays the session
                // start by those 400 ms.
                registerProxy();
                
                Runnable mUnr = new Runnable() {
                    public void run() {
                        unregisterProxy();
                        if (isPocket == false ){
                            registerPosition();
                            activatePositionTimeout();
                        }
                    }
                };
                handler.postDelayed(mUnr, 400);
                
            } else {
                registerPosition();
                activatePositionTimeout();
            }
            
        }

        /**
         * Created during construction on the main thread, so mUnreg and the screenOff post from
         * the observer both run there.
         */
        final Handler handler = new Handler();
        final Handler handlerDouble = new Handler(); 
        final Handler handlerObserve = new Handler();
        
        
        /**
         * Ends the accelerometer session. Scheduled by activatePositionTimeout and moved by
         * activatePositionHold.
         */
        Runnable mUnreg = new Runnable() {
            public void run() {
                unregisterPosition();
            }
        };
        
        

        
        
        // Locks the screen once the launched camera app has left the foreground
        Runnable mAppObserver = new Runnable() {
            public void run() {
                // Polls while the service lives: every 250 ms when armed, every 2 s when idle.
                while (mFgApp) {
                    if (checkApp){
                        ActivityManager.RecentTaskInfo taskInfo = null;
                        
                        // The first call only checks that a recent task exists. The second fetches
                        // it.
                        if (am.getRecentTasks(1, ActivityManager.RECENT_IGNORE_UNAVAILABLE).size() > 0){
                            taskInfo = am.getRecentTasks(1, ActivityManager.RECENT_IGNORE_UNAVAILABLE).get(0);
                        }
                        if (taskInfo != null) {
                            packageNameNow = taskInfo.baseIntent.getComponent().getPackageName();


                            // Example: camera X is launched on the lock screen. A poll sees X on
                            // top and marks it as shown. Later the launcher is on top, so the
                            // watch disarms and screenOff is posted. If X never appears on top,
                            // nothing happens until screen off clears checkApp.
                            if (packageNameNow.equals(againPkg) && isAgainFg == false){
                                isAgainFg = true;
                            } else if (!packageNameNow.equals(againPkg) && isAgainFg) {
                                isAgainFg = false;
                                checkApp = false;
                                // screenOff starts an activity and calls device policy, so it is
                                // handed to the main-thread handler instead of running on this
                                // thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("showAgain", "screenOff");
                                        screenOff();
                                    }
                                });
                                
                            }
                        }
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }

                
            }
        };
        
        private void activatePositionTimeout(){
        	// Removing the old callback leaves at most one pending unregister. Example: timeout
        	// 500 at uptime 10000 gives unregAt 10500.
        	handler.removeCallbacks(mUnreg);
        	unregAt = SystemClock.uptimeMillis() + timeout;
        	handler.postAtTime(mUnreg, unregAt);
        }
        
        /**
         * If the hold delay is at least as long as the sensor timeout, or the hold began too late
         * to end before the pending unregister, mUnreg would unregister the accelerometer before
         * the hold could finish. The pending unregister is therefore pushed
         * to 500 ms past the hold delay. Example: with timeout 500 and sensitivity 1000, the
         * sensor stays registered until 1500 ms after the hold began. The vibration signals that
         * the hold is being timed only when the hold delay is at least the sensor timeout.
         */
        private void activatePositionHold(){
            // Second case, for example: timeout 500, sensitivity 300, session started at uptime
            // 10000 so unregAt is 10500. A hold starting at 10300 would end at 10600, which is
            // past 10500, so unregAt becomes 10800.
            if (sensitivity >= timeout || SystemClock.uptimeMillis() + sensitivity >= unregAt) {
                handler.removeCallbacks(mUnreg);
                unregAt = SystemClock.uptimeMillis() + sensitivity + 500;
                handler.postAtTime(mUnreg, unregAt);

                if (sensitivity >= timeout && isVibr && vibe != null){
                    vibe.vibrate(50);
                }
            }
        }
    
    /**
     * Single binder instance returned by onBind for every bind.
     */
    private final IBinder mBinder = new LocalBinder();
    

    int seekTitleSize;
    int seekLabelSize;
    int seekSpeedItem;
    int seekSideRota;
    float seekLabelPos;
    int seekGridRota;
    
    int seekSpeedGd;
    int seekSpeedCloseGd;

    int seekSpeedSb;
    int seekSpeedCloseSb;


    int listItems;
    String bg;
    int labelColVal;
    String labelCol;
    int labelOP;
    float iconSize;
    int iconOP;
    
    int expandID;

    String action;
    int actionBg;
    String actionBgCol;
    int actionBgColVal;
    ArrayList<String> appsExclude;
    ArrayList<String> appsKillExclude;
    ArrayList<String> appsRecentExclude;
    String autoAction;
    String baseType;
    ComponentName compNameNow;
    int counter;
    PendingIntent currentIntent;
    String defaultHomePackage;
    String dividerCol;
    int dividerColVal;
    String doublePressFav;
    String doublePressNot;
    String doublePressRecent;
    int heightD;
    int heightDis;
    String iconBg;
    float iconBgSize;
    int imageHeight;
    int imageWidth;
    int indicatorHeightBot;
    int indicatorHeightLeft;
    int indicatorHeightRight;
    int indicatorOP;
    int indicatorSwipe;
    int indicatorWidth;
    Boolean isAction;
    Boolean isBold;
    private boolean isClose;
    Boolean isContactPic;
    Boolean isHalo;
    Boolean isIndicator;
    Boolean isItalic;
    Boolean isKill;
    Boolean isLabel;
    Boolean isPrivate;
    Boolean isRecent;
    Boolean isSingleLine;
    Boolean isSwipe;
    Boolean isTime;
    Boolean isTitleBold;
    Boolean isTitleItalic;
    String labelBgCol;
    int labelBgColVal;
    String labelBgLeftCol;
    int labelBgLeftColVal;
    int labelBgRadius;
    int labelTextOp;
    float last_x;
    float last_y;
    float last_z;
    String listGrav;
    String listGravLock;
    Boolean listOrder;
    String listpos;
    String listtype;
    String longPressFav;
    String longPressNot;
    String longPressRecent;
    private WindowManager.LayoutParams mParams1;
    private WindowManager.LayoutParams mParamsSide;
    private WindowManager.LayoutParams mParamsSwipe;
    ImageView mTouchIndicator_1;
    private WindowManager mWindowManager;
    int maxLines;
    String onHome;
    String onLock;
    String onScreenOn;
    String onUnlock;
    int panelOP;
    String popupType;
    String presetStyle;
    String pushFav;
    String pushLeftNot;
    String pushRecent;
    String pushRightNot;
    float rangePos;
    float ratioD;
    int recentPos;
    String scale;
    Boolean scrollBar;
    String singlePressNot;
    int sizeList;
    int startHeight;
    int statusBarHeight;
    int swipeExp;
    int swipeFade;
    int swipeID;
    int swipeLength;
    int swipeLimit;
    int swipePos;
    String titleCol;
    int titleColVal;
    int widthD;
    int widthDis;
    int widthSwipe;


    Boolean isLock = false;

    Boolean isKeyb = false;
    Boolean isXposed = false;
    
}
