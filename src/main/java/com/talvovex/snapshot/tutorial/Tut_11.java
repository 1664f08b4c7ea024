/*
 * Shows the last tutorial page, a title image above a button. Pressing the button tints it, and
 * cancelling restores it. Releasing it also records a "tut_2" flag in the default shared
 * preferences and finishes the host activity. The decoded bitmap is kept in a field so onDestroy
 * can free it.
 */
package com.talvovex.snapshot.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talvovex.snapshot.R;

public class Tut_11 extends Fragment {
	Context c;

	private Bitmap mBitmap;
	private ImageView mImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tut_11, container, false);

		mImageView = (ImageView) v.findViewById(R.id.imageView2);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_title);
		mImageView.setImageBitmap(mBitmap);

		final Button btn = (Button) v.findViewById(R.id.button1);
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = myPreference.edit();

				// Only a release saves the flag and closes the activity. A cancelled gesture just
				// restores the resting colour, without saving.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btn.setBackgroundColor(0x11000000);

					editor.putBoolean("tut_2", true);
					// commit writes synchronously, so the flag is stored before finish() tears
					// down the activity.
					editor.commit();

					getActivity().finish();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn.setBackgroundColor(0x991496B4);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					btn.setBackgroundColor(0x11000000);
				}
				// Returning false leaves the event unconsumed, so the button's normal touch
				// handling still runs.
				return false;
			}
		});
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory, and the image view is then cleared so it no longer
		// draws the recycled bitmap.
		mBitmap.recycle();
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
		}
		System.gc();
	}

}
