/*
 * Builds a three-page pager whose pages are created on demand by position and moved by MainAnim as
 * they scroll.
 */
package com.talvovex.snapshot.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talvovex.snapshot.MainAnim;
import com.talvovex.snapshot.R;

/**
 * First-launch tutorial: a pager of Tut_2, Tut_3 and Tut_11 turned by MainAnim. Tut_11's button
 * stores "tut_2" and finishes it.
 */
public class Tutorial extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setPageTransformer(true, new MainAnim());
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new Tut_2();
				case 1:
					return new Tut_3();
				// Any position from 2 up yields Tut_11, and getCount keeps positions within 0 to
				// 2.
				default:
					return new Tut_11();
				}
			}

			@Override
			public int getCount() {
				// Must match the switch: raising it without a new case repeats Tut_11 on the extra
				// pages.
				return 3;
			}
		});
	}
}
