package com.talvovex.snapshot;

/**
 * Notification and autostart switches that SnapshotService and AutostartService read.
 */
public class SettingsMainFrag extends SettingsNotFrag {

	/**
	 * Runs before onCreate, which inflates whatever prefsResource holds then.
	 */
	public SettingsMainFrag() {
		prefsResource = R.xml.settings_main;
	}
}
