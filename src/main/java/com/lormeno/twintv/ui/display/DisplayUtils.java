/*
 * Holds the display metrics and configuration as static state that callers install through the
 * setters, and derives density buckets, pixel conversions and screen-size checks from them. The
 * metrics-based methods read the stored metrics directly, so setMetrics must be called before any
 * of them. The screen-size, orientation and EPG-column methods instead read the live resources of
 * AppHelper.getActivity(). The remaining helpers walk a view tree to invalidate views or measure a
 * TextView's text.
 */
package com.lormeno.twintv.ui.display;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;

public final class DisplayUtils {

	private static DisplayMetrics metrics;
	private static Configuration configuration;

	public static void setMetrics(DisplayMetrics metrics) {
		DisplayUtils.metrics = metrics;
	}

	public static void setConfiguration(Configuration configuration) {
		DisplayUtils.configuration = configuration;
	}

	/**
	 * Indexed by densityIndex(), so the order must match densityScales and the bucket thresholds
	 * used there.
	 */
	static String[] dpiNames = new String[] {
		"120dpi", "160dpi", "240dpi", "320dpi", "480dpi", "640dpi"
	};

	public static float[] densityScales = new float[] {
		0.75F, 1.0F, 1.5F, 2.0F, 3.0F, 4.0F
	};

	/**
	 * Maps metrics.density to a slot in dpiNames and densityScales. Density exactly 1.0 matches no
	 * branch and keeps the default 1. Worked examples: 0.75 gives 0; 1.5 gives 2; 2.625 falls in
	 * [2, 3) and gives 3; 4.5 gives 5.
	 */
	private static int densityIndex() {
		int result = 1;

		if (metrics.density < 1.0F) {
			result = 0;
		} else if (metrics.density > 1.0F && metrics.density < 2.0F) {
			result = 2;
		} else if (metrics.density >= 2.0F && metrics.density < 3.0F) {
			result = 3;
		} else if (metrics.density >= 3.0F && metrics.density < 4.0F) {
			result = 4;
		} else if (metrics.density >= 4.0F) {
			result = 5;
		}

		return result;
	}

	/**
	 * Returns the density of the screen in dpi.
	 */
	public static int getDensityDpi() {
		return metrics.densityDpi;
	}

	public static String getDpiName() {
		return dpiNames[densityIndex()];
	}

	/**
	 * Returns the dpi bucket matching the screen density, at most 640.
	 */
	public static int getTargetDpi() {
		// Uses the same thresholds as densityIndex(), so the result always names the same bucket
		// as getDpiName(). For example, density 1.5 gives 240 and density 2.625 gives 320.
		int targetDpi = 160;
		if (metrics.density < 1.0F) {
			targetDpi = 120;
		} else if (metrics.density > 1.0F && metrics.density < 2.0F) {
			targetDpi = 240;
		} else if (metrics.density >= 2.0F && metrics.density < 3.0F) {
			targetDpi = 320;
		} else if (metrics.density >= 3.0F && metrics.density < 4.0F) {
			targetDpi = 480;
		} else if (metrics.density >= 4.0F) {
			targetDpi = 640;
		}

		return Math.min(640, targetDpi);
	}

	/**
	 * Returns the name of the dpi bucket matching the screen density, at most "640dpi".
	 */
	public static String getMaxDpiName() {
		return dpiNames[Math.min(5, densityIndex())];
	}

	/** Minutes of one column of the old EPG rows. */
	public static final int COLUMN_MINUTES = 30;

	/** How many old EPG columns fit across the screen; at least one. */
	public static int getColumnCount() {
		// The integer division drops partial columns. With a 1920 px width and minutes2px at 4,
		// one column is 30 × 4 = 120 px, giving 16 columns. A screen narrower than one column
		// divides to 0 and is raised to 1.
		return Math.max(1, getScreenWidth() / (COLUMN_MINUTES * getMinutesPixelSize()));
	}

	public static int getMinutesPixelSize() {
		return AppHelper.getActivity().getResources().getDimensionPixelSize(R.dimen.minutes2px);
	}

	public static boolean isXLargeScreen() {
	    // Masking keeps only the size bits of screenLayout. The Configuration size constants rise
	    // from small to xlarge, so the >= test counts any larger size as well.
	    int size = AppHelper.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    int rotation = AppHelper.getActivity().getResources().getConfiguration().orientation;

	 	return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isLargeScreen() {
	    int size = AppHelper.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    int rotation = AppHelper.getActivity().getResources().getConfiguration().orientation;

	 	// Unlike isXLargeScreen, this test also returns true on xlarge screens.
	 	return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isLandscape() {
	   return AppHelper.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int dpToPx(final int size) {
		// Scales by the bucket factor, not the raw density, and truncates. At density 2.625 the
		// factor is 2.0, so 10 becomes 20. At 0.75, 3 becomes 2.25 and then 2.
		return (int) (size * densityScales[densityIndex()]);
	}

	public static int getScreenHeight() {
		return metrics.heightPixels;
	}

	public static int getScreenWidth() {
		return metrics.widthPixels;
	}

	/*
	 * This method invalidates all views within a viewGroup.
	 */
	public static void invalidateAll(ViewGroup theViewGroup) {
	    // Walks depth-first. Every non-null child is invalidated before its own children are
	    // visited.
	    int childCount = theViewGroup.getChildCount();
	    for (int i = 0; i < childCount; i++) {
	        View view = theViewGroup.getChildAt(i);

	        if (view != null) {
		        view.invalidate();

		        if (view instanceof ViewGroup) {
		            invalidateAll(((ViewGroup)view));
		        }
	        }
	    }
	}

    public static void invalidateInstances(ViewGroup theViewGroup, Class theClass) {
        for (int i = 0; i < theViewGroup.getChildCount(); i++) {
            View view = theViewGroup.getChildAt(i);
            if (view != null) {
                if (theClass.isInstance(view)) {
                    view.invalidate();
                }
                // Recursion reaches into every child group, whether or not that group matches
                // theClass. This lets matching views nested inside non-matching containers still
                // be invalidated.
                if (view instanceof ViewGroup) {
                    invalidateInstances(((ViewGroup)view), theClass);
                }
            }
        }
    }

    public static DisplayMetrics getMetrics() {
    	return metrics;
    }

	public static int measureTextWidth(final TextView theElement) {
		Rect bounds = new Rect();

		// getTextBounds returns the tight rectangle around the drawn glyphs of the whole text
		// using the view's paint. Its width can therefore differ from the text's advance width.
		theElement.getPaint().getTextBounds(theElement.getText().toString(), 0, theElement.getText().length(), bounds);

		return bounds.width();
	}
}
