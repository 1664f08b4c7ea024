/*
 * Tests the service that, after the screen turns on, listens to the accelerometer and opens the
 * camera app chosen for the orientation held. Broadcasts and sensor readings are fed in by hand.
 * The main looper's virtual clock covers the listening timeout, while real sleeps spread the event
 * timestamps. Further tests cover the skip rules, preference changes, the foreground notification,
 * relocking after the camera is left, and the start after boot.
 */
package com.talvovex.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SnapshotServiceTest {

	static final String CAMERA = "com.example.camera";

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
	/**
	 * Both sensors are registered with the shadow manager in setUp, so the service can find them.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
	ServiceController<SnapshotService> controller;

	@Before
	public void setUp() {
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(proximity);
		// Every test starts with a camera chosen for camAppL, the orientation that hold(9.8f, 0,
		// 0) produces.
		prefs.edit().putString("camAppL", CAMERA).commit();
	}

	@After
	public void tearDown() {
		// Each test that started a service destroys it here, unless it already did so and set
		// controller to null.
		if (controller != null) controller.destroy();
	}

	SnapshotService start() {
		// Only onCreate runs; no start command is sent.
		controller = Robolectric.buildService(SnapshotService.class).create();
		return controller.get();
	}

	void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling delivers the broadcast to registered receivers before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void sense(Sensor sensor, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
	}

	/** Holds the phone still in one orientation for two accelerometer readings. */
	void hold(float x, float y, float z) throws InterruptedException {
		// Two readings 5 ms apart make one hold.
		for (int i = 0; i < 2; i++) {
			sense(accelerometer, x, y, z);
			Thread.sleep(5);
		}
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void holdingLandscapeAfterScreenOnOpensTheChosenCamera() throws Exception {
		start();
		broadcast(Intent.ACTION_SCREEN_ON);
		// Gravity along x, e.g. 9.8 on x with 0 on y and z, is the orientation tied to camAppL.
		hold(9.8f, 0, 0);

		Intent camera = started();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
		assertEquals(CAMERA, camera.getPackage());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// A 50 ms vibration marks the launch, and the accelerometer listener is gone after it.
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		assertFalse(shadowOf(sensors).hasListener(controller.get()));
	}

	@Test
	public void theLockScreenChoosesTheLaunchPath() throws Exception {
		// Restricted input mode reports a lock screen that is shown but not secure, so the launch
		// goes through App with the package in EXTRA_TITLE.
		shadowOf(km).setinRestrictedInputMode(true);
		start();
		broadcast(Intent.ACTION_SCREEN_ON);
		hold(9.8f, 0, 0);
		Intent app = started();
		assertEquals(new ComponentName(this.app, App.class), app.getComponent());
		assertEquals(CAMERA, app.getStringExtra(Intent.EXTRA_TITLE));

		// A secure keyguard uses the secure still-image action aimed straight at the package
		// instead.
		shadowOf(km).setIsKeyguardSecure(true);
		broadcast(Intent.ACTION_SCREEN_ON);
		hold(9.8f, 0, 0);
		Intent secure = started();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, secure.getAction());
		assertEquals(CAMERA, secure.getPackage());
	}

	@Test
	public void anOrientationWithoutAppAndTheTimeoutOpenNothing() throws Exception {
		start();
		broadcast(Intent.ACTION_SCREEN_ON);
		// 9 and 6 split gravity between two axes and match no orientation; -9.8 on x is the other
		// landscape, whose key camAppLR is unset here.
		hold(9f, 6f, 0);
		assertNull(started());
		hold(-9.8f, 0, 0);
		assertNull(started());

		// 500 ms of looper time without a match ends the listening.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(shadowOf(sensors).hasListener(controller.get()));
	}

	@Test
	public void aHoldThatBeginsLateInTheListeningTimeStillOpensTheCamera() throws Exception {
		// Trace: the first reading comes at 50 ms of looper time, and a real 100 ms sleep, longer
		// than the 90 ms sensitivity, separates it from the second. The second reading comes at
		// 110 ms, past the 100 ms timeout, yet the camera still opens.
		prefs.edit().putInt("prefSensitivityMs", 90).putInt("prefSensorTimeoutMsNew", 100).commit();
		start();
		broadcast(Intent.ACTION_SCREEN_ON);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		sense(accelerometer, 9.8f, 0, 0);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		sense(accelerometer, 9.8f, 0, 0);
		assertEquals(CAMERA, started().getPackage());
	}

	@Test
	public void screenOnIsSkippedWhileRingingChargingOrUnlockedWithLockScreenOnly() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		SnapshotService service = start();
		// A ringing call skips the screen-on.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		broadcast(Intent.ACTION_SCREEN_ON);
		assertFalse(shadowOf(sensors).hasListener(service));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

		// With prefPower on, charging skips it too.
		prefs.edit().putBoolean("prefPower", true).commit();
		broadcast(Intent.ACTION_POWER_CONNECTED);
		broadcast(Intent.ACTION_SCREEN_ON);
		assertFalse(shadowOf(sensors).hasListener(service));
		broadcast(Intent.ACTION_POWER_DISCONNECTED);

		// With prefOnlyLockscreen on and no lock screen shown, the screen-on is skipped; showing
		// the lock screen then lets listening start.
		prefs.edit().putBoolean("prefOnlyLockscreen", true).commit();
		broadcast(Intent.ACTION_SCREEN_ON);
		assertFalse(shadowOf(sensors).hasListener(service));

		shadowOf(km).setinRestrictedInputMode(true);
		broadcast(Intent.ACTION_SCREEN_ON);
		assertTrue(shadowOf(sensors).hasListener(service, accelerometer));
	}

	@Test
	public void thePocketCheckSkipsAScreenOnWhileTheProximitySensorReadsNear() {
		prefs.edit().putBoolean("prefPocketCheck", true).commit();
		SnapshotService service = start();
		broadcast(Intent.ACTION_SCREEN_ON);
		// A proximity reading of 0 skips the screen-on, while a reading of 5 lets listening start.
		sense(proximity, 0);
		// 400 ms lets any pending check resolve before the listeners are inspected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(shadowOf(sensors).hasListener(service));

		broadcast(Intent.ACTION_SCREEN_ON);
		sense(proximity, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(shadowOf(sensors).hasListener(service, accelerometer));
	}

	@Test
	public void aPreferenceChangeReachesTheRunningService() throws Exception {
		start();
		// Changes written after the service started still take effect: camAppL set to "none" opens
		// nothing, camAppLR now opens another package, and prefVibr false stops the vibration.
		prefs.edit().putString("camAppLR", "com.example.other").putString("camAppL", "none")
				.putBoolean("prefVibr", false).commit();
		broadcast(Intent.ACTION_SCREEN_ON);
		hold(9.8f, 0, 0);
		assertNull(started());
		hold(-9.8f, 0, 0);
		assertEquals("com.example.other", started().getPackage());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).getMilliseconds() > 0);
	}

	@Test
	public void theNotificationOpensTheHomeScreenAndFollowsPrefNotify() {
		SnapshotService service = start();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The saved intent of the notification's pending intent opens HomeActivity.
		Intent home = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(new ComponentName(app, HomeActivity.class), home.getComponent());

		// Clearing prefNotify takes the running service out of the foreground at once, and a new
		// service then posts no notification.
		prefs.edit().putBoolean("prefNotify", false).commit();
		assertTrue(shadowOf(service).isForegroundStopped());
		controller.destroy();
		controller = null;
		assertNull(shadowOf(start()).getLastForegroundNotification());
	}

	/** Opens the camera from the lock screen, then lets the recent tasks show it and then another app. */
	SnapshotService openThenLeaveCamera() throws Exception {
		// The lock screen is shown and the recent tasks list the camera, so the service sees the
		// camera come to the front.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(km).setinRestrictedInputMode(true);
		SnapshotService service = start();
		shadowOf(am).setRecentTasks(Collections.singletonList(task(CAMERA)));
		broadcast(Intent.ACTION_SCREEN_ON);
		hold(9.8f, 0, 0);
		started();
		// Waits up to 5 s of real time, in 100 ms steps, for the service's worker to set
		// isAgainFg.
		for (int i = 0; i < 50 && !service.isAgainFg; i++) Thread.sleep(100);
		// Then another app tops the recent tasks, and the loop waits up to 3 s until the keyguard
		// locks or an activity starts.
		shadowOf(am).setRecentTasks(Collections.singletonList(task("com.example.other")));
		for (int i = 0; i < 30 && !km.isKeyguardLocked() && shadowOf(app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return service;
	}

	ActivityManager.RecentTaskInfo task(String pkg) {
		ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
		// Only the base intent's component is set, e.g. com.example.camera with the activity
		// com.example.camera.Main.
		info.baseIntent = new Intent().setComponent(new ComponentName(pkg, pkg + ".Main"));
		return info;
	}

	@Test
	public void leavingTheCameraLocksTheScreenWhenAdminIsActive() throws Exception {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// With DevAdminRec active the screen relocks and nothing is started.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DevAdminRec.class));
		SnapshotService service = openThenLeaveCamera();
		assertTrue(km.isKeyguardLocked());
		assertNull(started());

		controller.destroy();
		controller = null;
		// After destroy, the worker thread must end within 3 s.
		service.myThread.join(3000);
		assertFalse(service.myThread.isAlive());
	}

	@Test
	public void leavingTheCameraAsksForDeviceAdminWhenNotActive() throws Exception {
		openThenLeaveCamera();
		// Without an active admin, the service opens DevAdmin instead of locking.
		Intent devAdmin = started();
		assertEquals(new ComponentName(app, DevAdmin.class), devAdmin.getComponent());
		assertFalse(km.isKeyguardLocked());

		// DevAdmin forwards the request as ACTION_ADD_DEVICE_ADMIN naming DevAdminRec.
		Robolectric.buildActivity(DevAdmin.class, devAdmin).setup();
		Intent ask = started();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(new ComponentName(app, DevAdminRec.class),
				ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
	}

	@Test
	public void withoutPrefRelockLeavingTheCameraDoesNothing() throws Exception {
		// With prefRelock off, leaving the camera neither locks the screen nor starts anything.
		prefs.edit().putBoolean("prefRelock", false).commit();
		openThenLeaveCamera();
		assertFalse(km.isKeyguardLocked());
		assertNull(started());
	}

	@Test
	public void afterBootTheServiceStartsWhenRunningAndAutostartAreOn() {
		// With only camAppL written, a boot broadcast starts the service; turning prefMiscAuto off
		// stops that.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ComponentName(app, SnapshotService.class), shadowOf(app).getNextStartedService().getComponent());

		prefs.edit().putBoolean("prefMiscAuto", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
