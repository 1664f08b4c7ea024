/*
 * Preference screen where each of four entries opens the ExcludeAppsList activity with its own key
 * as the title extra, then shows the app stored under that key as the entry's summary and icon.
 * onCreate loads the layout, fills ListPreference summaries, wires the click handlers and runs
 * serviceCheck. onResume repeats serviceCheck and reloads each entry's label, package and launcher
 * icon from the default shared preferences. serviceCheck stores false under the key 100 when a
 * companion package is not installed, and while that flag is false three of the four entries are
 * disabled and given the pro_item_bl icon. A change listener, registered only between onResume and
 * onPause, keeps list summaries current.
 */
package com.talvovex.snapshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class SettingsPosFrag extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Package name of this class, used by serviceCheck as the base of the package name it looks
	 * up.
	 */
	String mString = SettingsPosFrag.class.getPackage().getName();
	/**
	 * Default shared preferences and one editor over them, both assigned in onCreate; serviceCheck
	 * writes through the editor, so it must not run before onCreate sets them.
	 */
	SharedPreferences myPreference;
	SharedPreferences.Editor editor;
	int listitem;
	Preference mPrefSensi;
	
	/**
	 * Set to this activity in onCreate; the click handlers build intents with it and
	 * isGestureActive gets the package manager from it, so it must be assigned before either runs.
	 */
	private Context context;
	boolean isXposed;
	/**
	 * Single letters that serviceCheck concatenates after a dot to form the suffix of the package
	 * name it checks.
	 */
	String array_1 = "b";
	String array_2 = "k";
	String array_3 = "o";
	String array_4 = "g";
	String array_5 = "p";
	String array_6 = "f";
	String array_7 = "r";
	String array_8 = "i";
	String array_9 = "h";	

	String fav = "null";
	
	private static final int DIALOG_ALERT = 10;

	String appsFav1, appsFav2, appsFav3, appsFav4;
	PackageManager pm;
	
	//for intent and result check
	int  RESULT_OK, RESULT_CANCELED; 
	
	/**
	 * Service obtained through the local binder; null until onServiceConnected and again after
	 * onServiceDisconnected.
	 */
	private SnapshotService mBoundService;
	/**
	 * True from doBindService until doUnbindService, so unbindService is only called after a bind
	 * made through this class.
	 */
	boolean mIsBound;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast relies on the binder being SnapshotService's LocalBinder, which holds for a
			// service in the same process.
			mBoundService = ((SnapshotService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	void doBindService() {
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(new Intent(this, SnapshotService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findPreference calls below, which would otherwise return null and
		// make the setter calls throw.
		addPreferencesFromResource(R.xml.settings_pos);
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.col2)));

		
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		editor = myPreference.edit();
		listitem = myPreference.getInt("seekListItems", 8);



		// Visits only top-level items; initSummary recurses into categories so nested
		// ListPreferences also show their current entry.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
			Preference p = getPreferenceScreen().getPreference(i);
			initSummary(p);
		}
		
		pm = getPackageManager();

		
		//prefLandscape
		context = this;

		// Each of the four entries opens ExcludeAppsList with a distinct EXTRA_TITLE and request
		// code 1 to 4; the same title strings are the keys onResume reads, e.g. camAppL for the
		// package and camAppL_label for the label.
		Preference landscape = getPreferenceManager()
				.findPreference("prefLandscape");
		// The null check keeps onCreate from failing if the layout has no entry with this key.
		if (landscape != null) {
			landscape
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							Intent intent = new Intent(context,
									ExcludeAppsList.class);
							intent.putExtra(Intent.EXTRA_TITLE,
									"camAppL");
							startActivityForResult(intent, 1);
							return true;
						}
					});
		}
		
		//prefLandscapeR
		Preference landscapeR = getPreferenceManager()
				.findPreference("prefLandscapeR");
		if (landscapeR != null) {
			landscapeR
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							Intent intent = new Intent(context,
									ExcludeAppsList.class);
							intent.putExtra(Intent.EXTRA_TITLE,
									"camAppLR");
							startActivityForResult(intent, 2);
							return true;
						}
					});
		}
		
		
		//prefPortrR
		Preference portraitR = getPreferenceManager()
				.findPreference("prefPortrR");
		if (portraitR != null) {
			portraitR
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							Intent intent = new Intent(context,
									ExcludeAppsList.class);
							intent.putExtra(Intent.EXTRA_TITLE,
									"camAppR");
							startActivityForResult(intent, 3);
							return true;
						}
					});
		}
		
		//prefScreenD
		Preference screenDown = getPreferenceManager()
				.findPreference("prefScreenD");
		if (screenDown != null) {
			screenDown
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							Intent intent = new Intent(context,
									ExcludeAppsList.class);
							intent.putExtra(Intent.EXTRA_TITLE,
									"camAppD");
							startActivityForResult(intent, 4);
							return true;
						}
					});
		}
		
		
		PreferenceManager.getDefaultSharedPreferences(this);


		// Runs after every click handler is attached, so disabled entries keep their handler but
		// cannot be clicked.
		serviceCheck();
		
		//load sum for camLandscape
		String app = myPreference.getString("camAppL_label", "none");
		if (!app.equals("none")) {
			findPreference("prefLandscape").setSummary(app);
		}
		
		//load sum for camLandscapeR
		String app1 = myPreference.getString("camAppLR_label", "none");
		if (!app1.equals("none")) {
			findPreference("prefLandscapeR").setSummary(app1);
		}
		
		//load sum for camPortr
				String app2 = myPreference.getString("camAppR_label", "none");
				if (!app2.equals("none")) {
					findPreference("prefPortrR").setSummary(app2);
				}
				
		//load sum for camScreen
				String app3 = myPreference.getString("camAppD_label", "none");
				if (!app3.equals("none")) {
					findPreference("prefScreenD").setSummary(app3);
				}

	}
	
	public void showDlg() {
		// Not cancelable, so the dialog closes only through a button: the positive one opens the
		// store page, the negative one only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false);
		builder.setTitle(getString(R.string.d_info));
		builder.setMessage(getString(R.string.pro));
		builder.setPositiveButton(getString(R.string.d_pro),
				new OkOnClickListener());
		builder.setNegativeButton(android.R.string.ok,
				new CancelOnClickListener());

		AlertDialog dialog = builder.create();
		dialog.show();

	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so changes made while another activity is
		// in front, such as the app picker, are not delivered to this listener.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		serviceCheck();
		
		//check icons
		//prefLandscape
		String app = myPreference.getString("camAppL_label", "none");
		String pkg = myPreference.getString("camAppL", "none");
		Drawable icon = null;
		// Example: with a stored label and a package that has a launch intent, the summary becomes
		// the label and the icon that app's activity icon; without a launch intent the label shows
		// and the icon stays; with no label the default drawable and the disabled summary are
		// restored.
		if (!app.equals("none")) {
			findPreference("prefLandscape").setSummary(app);
			Intent launch = pm.getLaunchIntentForPackage(pkg);
			if (launch != null){
				try {
					icon = pm.getActivityIcon(launch);
				} catch (PackageManager.NameNotFoundException e) {
					// A lookup failure only logs, so onResume carries on with the other entries.
					e.printStackTrace();
				}
				if (icon != null) {
					findPreference("prefLandscape").setIcon(icon);
				}
			}
		} else {
			findPreference("prefLandscape").setIcon(R.drawable.o_land);
			findPreference("prefLandscape").setSummary(R.string.pref_disabled);
		}
		//prefLandscapeR
		String app1 = myPreference.getString("camAppLR_label", "none");
		String pkg1 = myPreference.getString("camAppLR", "none");
		if (!app1.equals("none")) {
			findPreference("prefLandscapeR").setSummary(app1);
			Intent launch = pm.getLaunchIntentForPackage(pkg1);
			if (launch != null){
				try {
					icon = pm.getActivityIcon(launch);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (icon != null) {
					findPreference("prefLandscapeR").setIcon(icon);
				}
			}
		} else {
			findPreference("prefLandscapeR").setIcon(R.drawable.o_land_r);
			findPreference("prefLandscapeR").setSummary(R.string.pref_disabled);
		}
		
		//prefPortrR
		String app2 = myPreference.getString("camAppR_label", "none");
		String pkg2 = myPreference.getString("camAppR", "none");
		if (!app2.equals("none")) {
			findPreference("prefPortrR").setSummary(app2);
			Intent launch = pm.getLaunchIntentForPackage(pkg2);
			if (launch != null){
				try {
					icon = pm.getActivityIcon(launch);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (icon != null) {
					findPreference("prefPortrR").setIcon(icon);
				}
			}
		} else {
			findPreference("prefPortrR").setIcon(R.drawable.o_down);
			findPreference("prefPortrR").setSummary(R.string.pref_disabled);
		}
		
		//prefScreenD
		String app3 = myPreference.getString("camAppD_label", "none");
		String pkg3 = myPreference.getString("camAppD", "none");
		if (!app3.equals("none")) {
			findPreference("prefScreenD").setSummary(app3);
			Intent launch = pm.getLaunchIntentForPackage(pkg3);
			if (launch != null) {
				try {
					icon = pm.getActivityIcon(launch);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (icon != null) {
					findPreference("prefScreenD").setIcon(icon);
				}
			}
		} else {
			findPreference("prefScreenD").setIcon(R.drawable.o_screen);
			findPreference("prefScreenD").setSummary(R.string.pref_disabled);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	//checking whether the pro package is installed
	public void serviceCheck() {
		// Dot separating this class's package from the letters appended after it.
		String check = ".";
		// The check is skipped while context is unset or the activity is finishing; a failed
		// lookup commits false under key 100 synchronously.
		if (context != null && !((Activity) context).isFinishing()
				&& !isGestureActive(mString + check + array_5 + array_7 + array_3)) {
			editor.putBoolean("100", false);
			editor.commit();
		}
		//if pro is not installed, disable pro settings
		if (!myPreference.getBoolean("100", false)){
			disableP();
		}
	}
	
	//disabling pro settings
	public void disableP() {
		// prefLandscape stays enabled; only these three entries are disabled and given the
		// pro_item_bl icon.
		findPreference("prefLandscapeR").setEnabled(false);
		findPreference("prefLandscapeR").setIcon(R.drawable.pro_item_bl);
		
		findPreference("prefPortrR").setEnabled(false);
		findPreference("prefPortrR").setIcon(R.drawable.pro_item_bl);
		
		findPreference("prefScreenD").setEnabled(false);
		findPreference("prefScreenD").setIcon(R.drawable.pro_item_bl);
		
	}
	
	public void disableSD() {
	// Touches only direct children of the screen; items inside a category are reached only through
	// their category.
	for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
		Preference p = getPreferenceScreen().getPreference(i);
		p.setEnabled(false);
	}
	}
	
	public void enableSD() {
	for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
		Preference p = getPreferenceScreen().getPreference(i);
		p.setEnabled(true);
	}
	}

	public boolean isGestureActive(String targetPackage) {
		// Reports whether a package is installed: getPackageInfo succeeds for an installed package
		// and throws NameNotFoundException otherwise, and its result is discarded.
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed;
		try {
			packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	@Override
	public void onActivityResult(int requestCode,
	                             int resultCode, Intent data) {	
		// Only passes the result up; entry summaries and icons are refreshed by onResume, which
		// runs when the picker activity returns.
		super.onActivityResult(requestCode, resultCode, data);
		}
	
	final class CancelOnClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

		}
	}

	// listener for the dialog - opens notification listener settings
	final class KeybOnClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Opens the system screen for notification listener access, with request code 200.
			Intent intent = new Intent(
					Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
			startActivityForResult(intent, 200);
		}
	}
	
	//opens the pro app's store page
	final class OkOnClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			try {
				// The market URI opens a store app; if no activity handles it,
				// ActivityNotFoundException falls back to the store's web page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + "id=" + MainAnim.PACKAGE_NAME_PRO)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?" + "id=" +MainAnim.PACKAGE_NAME_PRO)));
			}
			// Dismissed after either launch attempt, so a failing fallback would throw before this
			// line.
			dialog.dismiss();
		}
	}
	
	private void initSummary(Preference p) {
		// Depth-first recursion, so categories nested inside categories are also walked.
		if (p instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for (int i = 0; i < pCat.getPreferenceCount(); i++) {
				initSummary(pCat.getPreference(i));
			}
		} else {
			updatePrefSummary(p);
		}
	}

	// update summary of preferences
	private void updatePrefSummary(Preference p) {
		// Only a ListPreference gets a new summary, the label of its current value, which is null
		// when the value matches no entry; other types keep theirs.
		if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			p.setSummary(listPref.getEntry());
		}
	}

	// when summary changes
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		if (key.equals("prefRecRemove")) {

		} else {

		}
		// findPreference returns null for keys with no entry on this screen, such as camAppL; the
		// instanceof test in updatePrefSummary is false for null, so nothing happens.
		updatePrefSummary(findPreference(key));
	}

}
