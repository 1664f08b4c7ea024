/*
 * Robolectric tests for App and AppAction, which act after delays; each test advances the main
 * looper's clock rather than waiting. App gets the camera package in EXTRA_TITLE and moves its
 * task back after 800 ms. On a user-present broadcast it starts the still-image camera aimed at
 * that package and finishes.
 */
package com.talvovex.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void appGoesToTheBackThenOpensTheCameraOnceUnlocked() {
		Intent intent = new Intent(app, App.class).putExtra(Intent.EXTRA_TITLE, "com.example.camera");
		App activity = Robolectric.buildActivity(App.class, intent).setup().get();
		// Nothing has moved at setup, so the move to the back is a delayed step.
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
		assertEquals("com.example.camera", camera.getPackage());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void appActionClosesItself65msAfterItStarts() {
		AppAction activity = Robolectric.buildActivity(AppAction.class).setup().get();
		assertFalse(activity.isFinishing());
		// Only the 65 ms mark is checked after the start, so any earlier finish would pass too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65));
		assertTrue(activity.isFinishing());
	}
}
