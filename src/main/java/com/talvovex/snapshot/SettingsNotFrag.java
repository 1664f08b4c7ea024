package com.talvovex.snapshot;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lock screen and detection switches that SnapshotService reads.
 */
public class SettingsNotFrag extends PreferenceActivity {

	// The screen's preferences; SettingsMainFrag shows settings_main through this class.
	int prefsResource = R.xml.settings_not;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, after any subclass constructor has set its own XML; SettingsMainFrag
		// relies on this.
		addPreferencesFromResource(prefsResource);

		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.col2)));
	}
}
