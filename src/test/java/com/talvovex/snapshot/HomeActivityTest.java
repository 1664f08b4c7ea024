/*
 * Tests the launcher screen from its first start to its tiles. The first launch starts the
 * tutorial for a result; later launches, marked by the "tut_2" flag, show the licence dialog until
 * it is accepted. Tiles r1 to r6 are tapped through touch events and checked for the service,
 * activities and store pages they start. A resume counter in preferences drives the rating prompt.
 * The static helpers are shared with SettingsTest.
 */
package com.talvovex.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovex.snapshot.tutorial.Tut_11;
import com.talvovex.snapshot.tutorial.Tut_2;
import com.talvovex.snapshot.tutorial.Tut_3;
import com.talvovex.snapshot.tutorial.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Starts the launcher activity the way the launcher does. */
	static ActivityController<HomeActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so it carries the same
		// action and category as a real launch.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(HomeActivity.class, launcher).setup();
	}

	/** A later launch, with the licence terms accepted in their own dialog. */
	static ActivityController<HomeActivity> laterLaunch() {
		// Setting "tut_2" skips the tutorial, so the licence dialog is the only thing in the way.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("tut_2", true).commit();
		ActivityController<HomeActivity> home = launch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog only shows while acceptance is unstored, so a test that already accepted gets
		// no new dialog and an older, closed one is left alone.
		if (eula != null && eula.isShowing()) {
			click(eula, AlertDialog.BUTTON_POSITIVE);
		}
		return home;
	}

	/** Installs the pro package, signed with the same key as this app. */
	static void installPro() {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Both packages get one shared signature, so a signature match between this app and the
		// pro package can succeed.
		Signature key = new Signature("0a0b0c");
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {key};
		PackageInfo pro = new PackageInfo();
		pro.packageName = MainAnim.PACKAGE_NAME_PRO;
		pro.versionCode = 1;
		pro.signatures = new Signature[] {key};
		shadowOf(pm).installPackage(pro);
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posts, such as dismissing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view) {
		// A down event and then an up event at the origin make a tap, which fires touch listeners
		// as well as the click a real finger would.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	static int image(Activity activity, int id) {
		// Reads back which drawable resource the image view was set from, so tests compare
		// resource ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theFirstLaunchOpensTheTutorialWhoseLastPageClosesIt() {
		HomeActivity home = launch().get();
		// The tutorial is started for a result, which lets home react when it closes.
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(new ComponentName(app, Tutorial.class), intent.getComponent());
		// No licence dialog is shown before the tutorial is done.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, intent).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(3, pages.getCount());
		assertTrue(pages.getItem(0) instanceof Tut_2);
		assertTrue(pages.getItem(1) instanceof Tut_3);
		assertTrue(pages.getItem(2) instanceof Tut_11);
		// MainAnim shrinks the page beside the current one.
		assertEquals(0.95f, pager.getChildAt(1).getScaleX(), 0.001f);
		// The button is on the last page, so the pager moves there first and idles to lay it out.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		tap(tutorial.findViewById(R.id.button1));
		assertTrue(prefs.getBoolean("tut_2", false));
		assertTrue(tutorial.isFinishing());
		// The same RESULT_CANCELED that closes home in the next test leaves it open here; the only
		// difference is the stored "tut_2" flag.
		shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertFalse(home.isFinishing());
	}

	@Test
	public void leavingTheTutorialWithoutItsButtonClosesTheApp() {
		HomeActivity home = launch().get();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertTrue(home.isFinishing());
	}

	@Test
	public void laterLaunchesShowTheLicenceUntilAcceptedAndRefusingClosesTheApp() {
		prefs.edit().putBoolean("tut_2", true).commit();
		HomeActivity home = launch().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.eula_title), shadowOf(eula).getTitle());
		click(eula, AlertDialog.BUTTON_NEGATIVE);
		// Refusing finishes home through Eula's negative button.
		assertTrue(home.isFinishing());

		launch();
		eula = ShadowAlertDialog.getLatestAlertDialog();
		// Accept on the second launch; a third launch must then create no new dialog, so the
		// latest one stays the same object.
		click(eula, AlertDialog.BUTTON_POSITIVE);
		assertFalse(eula.isShowing());
		launch();
		assertEquals(eula, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tileR1SwitchesTheServiceAndItsLabelAndOpensThePickerTheFirstTime() {
		HomeActivity home = laterLaunch().get();
		assertEquals(app.getString(R.string.pref_running_off), text(home, R.id.text1));

		// The first tap turns the service on: it stores prefRunning, starts SnapshotService, swaps
		// the label and icon, and opens the picker for camAppL.
		tap(home.findViewById(R.id.r1));
		assertTrue(prefs.getBoolean("prefRunning", false));
		assertEquals(new ComponentName(app, SnapshotService.class), shadowOf(app).getNextStartedService().getComponent());
		assertEquals(app.getString(R.string.pref_running_on), text(home, R.id.text1));
		assertEquals(R.drawable.x_stop, image(home, R.id.image1));
		Intent picker = shadowOf(home).getNextStartedActivity();
		assertEquals(new ComponentName(app, ExcludeAppsList.class), picker.getComponent());
		assertEquals("camAppL", picker.getStringExtra(Intent.EXTRA_TITLE));

		tap(home.findViewById(R.id.r1));
		assertFalse(prefs.getBoolean("prefRunning", true));
		assertEquals(new ComponentName(app, SnapshotService.class), shadowOf(app).getNextStoppedService().getComponent());
		assertEquals(app.getString(R.string.pref_running_off), text(home, R.id.text1));
		assertEquals(R.drawable.x_run, image(home, R.id.image1));

		// With a camera stored under camAppD, turning the service on again opens no picker.
		prefs.edit().putString("camAppD", "com.example.camera").commit();
		tap(home.findViewById(R.id.r1));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void tilesR2ToR4OpenTheSettingsScreens() {
		HomeActivity home = laterLaunch().get();
		// Parallel arrays: tile i must open screen i.
		int[] tiles = {R.id.r2, R.id.r3, R.id.r4};
		Class<?>[] screens = {SettingsPosFrag.class, SettingsNotFrag.class, SettingsMainFrag.class};
		for (int i = 0; i < tiles.length; i++) {
			tap(home.findViewById(tiles[i]));
			assertEquals(new ComponentName(app, screens[i]), shadowOf(home).getNextStartedActivity().getComponent());
		}
	}

	@Test
	public void tilesR5AndR6OpenTheirStorePagesOrTheWebPageWithoutAStore() {
		HomeActivity home = laterLaunch().get();
		tap(home.findViewById(R.id.r5));
		assertEquals("market://details?id=" + MainAnim.PACKAGE_NAME_PRO, shadowOf(home).getNextStartedActivity().getDataString());
		tap(home.findViewById(R.id.r6));
		assertEquals("market://details?id=com.talvovex.floatify", shadowOf(home).getNextStartedActivity().getDataString());

		// From here startActivity throws when no activity resolves an intent. The store link then
		// fails, and the web page, which the fake browser handles for http only, is opened
		// instead.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		tap(home.findViewById(R.id.r6));
		assertEquals("http://play.google.com/store/apps/details?id=com.talvovex.floatify",
				shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void theProTileShowsTheFreeTextUnlessTheProPackageIsInstalled() {
		HomeActivity home = laterLaunch().get();
		assertEquals(app.getString(R.string.pref_info_pro), text(home, R.id.text5));
		assertEquals(R.drawable.x_pro, image(home, R.id.image5));

		// The pro package is installed after the first home was built, so a fresh launch is needed
		// to see the new text and icon.
		installPro();
		home = launch().get();
		assertEquals(app.getString(R.string.pref_thanks), text(home, R.id.text5));
		assertEquals(R.drawable.x_unlock, image(home, R.id.image5));
	}

	@Test
	public void theRatingPromptComesOnThe16thResumeAndEndsOnceRated() {
		ActivityController<HomeActivity> home = laterLaunch();
		// Seeded at 14: the next resume shows nothing and the one after shows the prompt, matching
		// the 16th resume in the name.
		prefs.edit().putInt("mCount205", 14).commit();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		home.pause().resume();
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

		home.pause().resume();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rating), shadowOf(rating).getMessage());
		// The positive button closes the prompt without marking the app as rated.
		click(rating, AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("mRate205", false));

		// Raising the count to 30 brings the prompt back on the next resume.
		prefs.edit().putInt("mCount205", 30).commit();
		home.pause().resume();
		rating = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button opens this app's store page and stores mRate205 as true.
		click(rating, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home.get()).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean("mRate205", false));

		// Once rated, even a count of 60 brings no new dialog.
		prefs.edit().putInt("mCount205", 60).commit();
		home.pause().resume();
		assertEquals(rating, ShadowAlertDialog.getLatestAlertDialog());
	}
}
