/*
 * Tests the three settings screens reached from the home tiles r2 to r4. Each screen is built from
 * the intent home really started, and preferences are clicked through the list adapter as a user
 * would. SettingsPosFrag maps four entries to picker keys, three of them usable only with the pro
 * package. The other two screens hold checkboxes whose keys and defaults must match what the
 * service code reads.
 */
package com.talvovex.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * ENTRIES[i] is the preference that opens the picker for KEYS[i], so the two arrays must keep
	 * the same length and order.
	 */
	static final String[] ENTRIES = {"prefLandscape", "prefLandscapeR", "prefPortrR", "prefScreenD"};
	static final String[] KEYS = {"camAppL", "camAppLR", "camAppR", "camAppD"};

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Opens a settings screen through its home tile, behind the accepted licence terms. */
	<T extends Activity> T open(Class<T> screen, int tile) {
		HomeActivity home = HomeActivityTest.laterLaunch().get();
		HomeActivityTest.tap(home.findViewById(tile));
		// Building the screen from home's own intent keeps any extras and flags home set.
		return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Taps a preference in the screen's list, as a user does. */
	@SuppressWarnings("deprecation")
	void click(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are matched by identity to the preference object; when none matches, nothing is
			// clicked and the caller's later assertion fails.
			if (rows.getItem(i) == screen.findPreference(key)) {
				// A null view is passed because the list's item-click handling needs only the
				// position and id.
				list.performItemClick(null, i, rows.getItemId(i));
			}
		}
	}

	@SuppressWarnings("deprecation")
	Preference entry(PreferenceActivity screen, int i) {
		return screen.findPreference(ENTRIES[i]);
	}

	@Test
	public void withProEachEntryOpensThePickerForItsKey() {
		// The package is installed before opening, so the screen sees it from the start.
		HomeActivityTest.installPro();
		SettingsPosFrag screen = open(SettingsPosFrag.class, R.id.r2);
		for (int i = 0; i < ENTRIES.length; i++) {
			assertTrue(entry(screen, i).isEnabled());
			click(screen, ENTRIES[i]);
			ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(new ComponentName(app, ExcludeAppsList.class), picker.intent.getComponent());
			assertEquals(KEYS[i], picker.intent.getStringExtra(Intent.EXTRA_TITLE));
		}
	}

	@Test
	public void withoutProThreeEntriesAreDisabled() {
		SettingsPosFrag screen = open(SettingsPosFrag.class, R.id.r2);
		// Entry 0 is skipped here: it stays enabled without pro and is checked after the loop.
		for (int i = 1; i < ENTRIES.length; i++) {
			assertFalse(entry(screen, i).isEnabled());
			click(screen, ENTRIES[i]);
			// A disabled preference ignores the click, so no picker starts.
			assertNull(shadowOf(screen).getNextStartedActivityForResult());
		}
		click(screen, ENTRIES[0]);
		assertEquals("camAppL", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE));
	}

	@Test
	public void aChosenAppShowsAsSummaryAndIconElseDisabled() {
		ComponentName camera = ExcludeAppsListTest.installCamera("com.example.camera", "Camera",
				MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		// The launcher filter and activity icon let the screen find an icon for the chosen
		// package, and assertSame then shows that exact drawable is used.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, launcher);
		Drawable icon = new ColorDrawable(0xFF2E9E3E);
		shadowOf(app.getPackageManager()).addActivityIcon(camera, icon);
		prefs.edit().putString("camAppL", "com.example.camera").putString("camAppL_label", "Camera").commit();

		SettingsPosFrag screen = open(SettingsPosFrag.class, R.id.r2);
		assertEquals("Camera", entry(screen, 0).getSummary());
		assertSame(icon, entry(screen, 0).getIcon());
		// Entry 3 maps to camAppD, which has no stored choice, so it shows the disabled text and
		// its own resource icon.
		assertEquals(app.getString(R.string.pref_disabled), entry(screen, 3).getSummary());
		assertEquals(R.drawable.o_screen, shadowOf(entry(screen, 3).getIcon()).getCreatedFromResId());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void theSwitchesStoreTheKeysThatTheCodeReadsWithItsDefaults() {
		PreferenceActivity not = open(SettingsNotFrag.class, R.id.r3);
		PreferenceActivity main = open(SettingsMainFrag.class, R.id.r4);
		// Three parallel arrays: key i lives on screens[i] and starts as defaults[i].
		PreferenceActivity[] screens = {not, not, not, not, not, main, main};
		String[] keys = {"prefOnlyLockscreen", "prefRelock", "prefVibr", "prefPower", "prefPocketCheck", "prefNotify", "prefMiscAuto"};
		boolean[] defaults = {false, true, true, false, false, true, true};
		for (int i = 0; i < keys.length; i++) {
			CheckBoxPreference box = (CheckBoxPreference) screens[i].findPreference(keys[i]);
			assertEquals(keys[i], defaults[i], box.isChecked());
			click(screens[i], keys[i]);
			// Reading with the default as fallback means a click that stores nothing still fails
			// the assertion.
			assertEquals(keys[i], !defaults[i], prefs.getBoolean(keys[i], defaults[i]));
		}
	}
}
