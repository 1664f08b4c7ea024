/*
 * Displays one tutorial page: the inflated layout's image view shows a bitmap decoded from a
 * drawable resource. onDestroy later recycles that bitmap and detaches it from the view.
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

public class Tut_2 extends Fragment {
	Context c;

	private Bitmap mBitmap;
	private ImageView mImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tut_2, container, false);

		mImageView = (ImageView) v.findViewById(R.id.imageView2);
		// The bitmap is held in a field because onDestroy needs the same instance to recycle it.
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tut_2);
		mImageView.setImageBitmap(mBitmap);

		return v;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("d", "2");
		// Recycling releases the pixel data, and clearing the view afterwards keeps it from
		// drawing a recycled bitmap.
		mBitmap.recycle();
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
		}
		System.gc();
	}
}
