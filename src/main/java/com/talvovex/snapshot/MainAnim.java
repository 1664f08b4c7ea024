/*
 * Shrinks and fades ViewPager pages as they slide, and also exposes this package name, that name
 * plus ".pro", and a signature check between the two, mirroring HomeActivity. transformPage
 * receives each page's offset from the centre: 0 is centred and -1 or 1 is one full page left or
 * right.
 */
package com.talvovex.snapshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

public class MainAnim implements ViewPager.PageTransformer {

  public static final String PACKAGE_NAME = MainAnim.class.getPackage().getName();
  
  @SuppressLint("NewApi")
  public static final String PACKAGE_NAME_PRO = (MainAnim.PACKAGE_NAME + ".pro");
  
  @SuppressLint("NewApi")
  public static Boolean isAnim(Context paramContext) {
      PackageManager localPackageManager = paramContext.getPackageManager();
      return (localPackageManager.checkSignatures(PACKAGE_NAME,  PACKAGE_NAME_PRO) == 0) ? 
              Boolean.valueOf(true) : Boolean.valueOf(false);
  }
  
public MainAnim() {
    }

    /**
     * Lower bounds for scale and opacity; pages never shrink or fade below these within one page
     * of the centre.
     */
    private static final float MIN_SCALE = 0.95f;
    private static final float MIN_ALPHA = 0.92f;

    @SuppressLint("NewApi")
	public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Pages more than one page away are hidden fully.
        if (position < -1) { 
            // [-Infinity,-1) 
            // This page is off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 1) { 
            // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Scale floors at 0.95 once |position| reaches 0.05. For example, at position 0.5 on a
            // 1000x1600 page the scale is 0.95, horzMargin is 25 and vertMargin is 40.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Left pages shift right and right pages shift left; in the example above the
            // translation is -25+20 = -5.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            // Opacity rises linearly with scale: at position 0.02 the scale is 0.98, giving 0.92 +
            // 0.03/0.05*0.08 = 0.968, while any scale of 0.95 gives 0.92.
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA + 
                            (scaleFactor - MIN_SCALE) / 
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { 
            // (1,+Infinity]
            // This page is off-screen to the right.
            view.setAlpha(0);
        }
    }
	
}
