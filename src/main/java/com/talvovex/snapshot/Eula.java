/*
 * Shows the licence dialog unless a boolean in the default shared preferences records that it was
 * accepted. show() reads that flag first and returns at once when it is set. Otherwise the
 * dialog's positive button stores the flag, and the negative button closes the activity passed to
 * the constructor.
 */
package com.talvovex.snapshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Licence terms, shown by HomeActivity until accepted; refusing finishes the activity.
 */
public class Eula {

	private static final String EULA_ACCEPTED = "eula_accepted";

	private final Activity mActivity;

	public Eula(Activity context) {
		mActivity = context;
	}

	public void show() {
		final SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// A missing key reads as false, so fresh preferences always lead to the dialog.
		if (myPreference.getBoolean(EULA_ACCEPTED, false)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// Back cannot dismiss the dialog, so one of the two buttons must decide.
		builder.setCancelable(false);
		builder.setTitle(R.string.eula_title);
		builder.setMessage(R.string.eula_head);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				myPreference.edit().putBoolean(EULA_ACCEPTED, true).commit();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mActivity.finish();
			}
		});
		builder.create().show();
	}
}
