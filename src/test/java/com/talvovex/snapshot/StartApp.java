package com.talvovex.snapshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way the launcher does and prints what the home screen shows and the screen it
 * opened next. Not a test (surefire's default includes skip it): run it with
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent is null if the manifest declares no launcher activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume, so the layout is inflated before the tiles are
		// read.
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println("Home screen (" + launcher.getSimpleName() + "):");
		int[] tiles = {R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r5, R.id.r6};
		for (int i = 0; i < tiles.length; i++) {
			// Each tile must be a ViewGroup, and only its direct TextView children are printed.
			ViewGroup tile = (ViewGroup) home.findViewById(tiles[i]);
			for (int c = 0; c < tile.getChildCount(); c++) {
				if (tile.getChildAt(c) instanceof TextView) {
					System.out.println("  r" + (i + 1) + ": " + ((TextView) tile.getChildAt(c)).getText());
				}
			}
		}
		// Robolectric records activity starts instead of running them, so this returns the first
		// screen the home screen started during setup, or null if it started none.
		Intent next = shadowOf(home).getNextStartedActivity();
		System.out.println("Opened next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
	}
}
