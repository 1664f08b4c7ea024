/*
 * Displays a single tutorial image page. onCreateView decodes the page's drawable into a bitmap
 * field and hands it to the image view. onDestroy recycles that bitmap and removes it from the
 * view, freeing its memory when the fragment goes away.
 */
package com.talvovex.snapshot.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvovex.snapshot.R;

public class Tut_3 extends Fragment {
	Context c;

	private Bitmap mBitmap;
	private ImageView mImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tut_3, container, false);

		mImageView = (ImageView) v.findViewById(R.id.imageView2);
		// The decoded bitmap is stored in a field rather than set from the resource directly, so
		// onDestroy can release exactly this instance.
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tut_3);
		mImageView.setImageBitmap(mBitmap);
		Log.i("view", "3");

		return v;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("d", "3");
		// Recycling frees the bitmap's pixels, and the view is then cleared so it stops
		// referencing the recycled bitmap.
		mBitmap.recycle();
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
		}
		System.gc();
	}
}
