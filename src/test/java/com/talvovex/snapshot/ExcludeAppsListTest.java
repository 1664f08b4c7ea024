/*
 * Tests the picker that lists camera apps for a preference key passed in EXTRA_TITLE. Each camera
 * is faked through the shadow package manager. Rows are built straight from the list adapter and
 * clicked, then the test reads back the key and its "_label" twin from the default shared
 * preferences. Row 0 is the disabled choice, row 1 the download choice, and installed cameras
 * follow.
 */
package com.talvovex.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExcludeAppsListTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Installs an app whose activity handles the given camera action. */
	static ComponentName installCamera(String pkg, String label, String action) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The activity class name is derived from the package, e.g. com.example.camera gives
		// com.example.camera.Camera.
		ComponentName camera = new ComponentName(pkg, pkg + ".Camera");
		ActivityInfo info = pm.addActivityIfNotPresent(camera);
		info.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(action);
		// Activities reached by an implicit intent must declare the default category, so the fake
		// matches as a real camera would.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(camera, filter);
		return camera;
	}

	@Before
	public void setUp() {
		// A device answers getApplicationIcon for every installed app; Robolectric only for one given here.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(0xFF1496B4));
	}

	ExcludeAppsList open(String key) {
		Intent intent = new Intent(app, ExcludeAppsList.class).putExtra(Intent.EXTRA_TITLE, key);
		return Robolectric.buildActivity(ExcludeAppsList.class, intent).setup().get();
	}

	View row(ExcludeAppsList picker, int position) {
		ListView list = picker.getListView();
		// A null convertView asks the adapter for a fresh row rather than a recycled one.
		return list.getAdapter().getView(position, null, list);
	}

	CharSequence title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText();
	}

	@Test
	public void aTapStoresTheCameraAppAndItsLabelUnderTheKey() {
		installCamera("com.example.camera", "Camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		ExcludeAppsList picker = open("camAppLR");
		ListAdapter rows = picker.getListView().getAdapter();
		// One installed camera plus the two fixed rows gives 3.
		assertEquals(3, rows.getCount());
		assertEquals(app.getString(R.string.pref_disabled), title(row(picker, 0)));
		assertEquals(app.getString(R.string.misc_no_secure_load), title(row(picker, 1)));
		assertEquals("Camera", title(row(picker, 2)));

		// performClick on a row outside the list reaches only a listener set on the row itself,
		// not a ListView item-click listener, so this shows the rows handle their own taps.
		row(picker, 2).performClick();
		assertEquals("com.example.camera", prefs.getString("camAppLR", null));
		assertEquals("Camera", prefs.getString("camAppLR_label", null));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void theDisabledRowStoresNoneAndTheDownloadRowOpensTheStore() {
		installCamera("com.example.camera", "Camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		// A stored choice is seeded first so the disabled row is seen overwriting both values.
		prefs.edit().putString("camAppD", "com.example.camera").putString("camAppD_label", "Camera").commit();
		ExcludeAppsList picker = open("camAppD");
		row(picker, 0).performClick();
		assertEquals("none", prefs.getString("camAppD", null));
		assertEquals("none", prefs.getString("camAppD_label", null));

		// The first click finished the picker, so a new one is opened for the second row.
		picker = open("camAppD");
		row(picker, 1).performClick();
		assertEquals("market://details?id=com.google.android.GoogleCamera",
				shadowOf(picker).getNextStartedActivity().getDataString());
		// The download row leaves the stored "none" in place.
		assertEquals("none", prefs.getString("camAppD", null));
	}

	@Test
	public void aSecureLockScreenListsTheSecureCamerasOnly() {
		installCamera("com.example.camera", "Camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		installCamera("com.example.secure", "Secure camera", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// With a secure keyguard only the secure-action camera is listed: two fixed rows plus one
		// camera still make 3, and row 2 is the secure one.
		shadowOf(km).setIsKeyguardSecure(true);
		ExcludeAppsList picker = open("camAppL");
		assertEquals(3, picker.getListView().getAdapter().getCount());
		assertEquals("Secure camera", title(row(picker, 2)));
	}

	@Test
	public void withoutACameraAppAToastSaysSo() {
		open("camAppL");
		// Runs posted work on the main looper before the latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		// With no camera installed, opening the picker shows this message.
		assertEquals(app.getString(R.string.misc_no_secure), ShadowToast.getTextOfLatestToast());
	}
}
