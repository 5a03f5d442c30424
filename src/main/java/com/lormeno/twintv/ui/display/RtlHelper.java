/*
 * Decides reading direction from a localized string and keeps the result as a static flag. Every
 * other method mirrors left and right values according to that flag. Until initLocale runs, the
 * flag is false and all results are left-to-right.
 */
package com.lormeno.twintv.ui.display;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;

import java.util.Locale;

public final class RtlHelper {

	private static boolean rtl = false;

	public static void initLocale() {
		String text = Application.getString(TextKey.detailActors);
        // The direction is taken from the translated detailActors text, not from the device
        // locale.
        boolean RTL_svc = android.support.v4.text.BidiFormatter.getInstance().isRtl(text);

        if(RTL_svc) {
        	// The new Configuration carries only the locale and is written into the activity's
        	// resources with its current display metrics.
        	Configuration newConfig = new Configuration();
    		newConfig.locale = new Locale("rl");
    		AppHelper.getActivity().getResources().updateConfiguration(newConfig,
    				AppHelper.getActivity().getBaseContext().getResources().getDisplayMetrics());

    		rtl = true;
        } else {
        	Configuration newConfig = new Configuration();
            newConfig.locale = new Locale("en");
            AppHelper.getActivity().getResources().updateConfiguration(newConfig,
            		AppHelper.getActivity().getBaseContext().getResources().getDisplayMetrics());

            rtl = false;
        }
	}

	public static boolean isRtl() {
		return rtl;
	}

	/**
	 * Callers pass margins as if for left-to-right; under RTL, left and right are swapped.
	 */
	public static void setMarginsDirectional(ViewGroup.MarginLayoutParams params,
			final int left, final int top, final int right, final int bottom) {
		if (rtl) {
			params.setMargins(right, top, left, bottom);
		} else {
			params.setMargins(left, top, right, bottom);
		}
	}

	public static void setPaddingDirectional(final View target,
			final int left, final int top, final int right, final int bottom) {

		if (rtl) {
			target.setPadding(right, top, left, bottom);
		} else {
			target.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * fromStart and toStart are offsets measured from the rect's start edge. For a rect spanning 0
	 * to 100 with offsets 10 and 30, left-to-right gives 10 to 30 and RTL gives 70 to 90.
	 */
	public static void setRectDirectional(Rect rect, final int fromStart, final int toStart) {
		if (rtl) {
			rect.set(rect.right - toStart, rect.top, rect.right - fromStart, rect.bottom);
		} else {
			rect.set(rect.left + fromStart, rect.top, rect.left + toStart, rect.bottom);
		}
	}

	public static int getStartGravity() {
		// These are absolute LEFT and RIGHT values, so the result depends only on the stored flag
		// and not on the view's own layout direction.
		return rtl ? Gravity.RIGHT : Gravity.LEFT;
	}

	public static int getEndGravity() {
		return rtl ? Gravity.LEFT : Gravity.RIGHT;
	}

	public static Paint.Align getStartAlign() {
		return rtl ? Paint.Align.RIGHT : Paint.Align.LEFT;
	}

	public static int getEndRule() {
		return rtl ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;
	}

	public static int getStartRule() {
		return rtl ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
	}

	public static int toEndOfRule() {
		return rtl ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF;
	}

	public static int alignParentStartRule() {
		return rtl ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
	}

	public static int getStartIndex() {
		// The two indices swap under RTL, so the start is 1 and the end is 0.
		return rtl ? 1 : 0;
	}

	public static int getEndIndex() {
		return rtl ? 0 : 1;
	}

	public static int getStartSide() {
		return rtl ? 5 : 7;
	}

	public static int getEndSide() {
		return rtl ? 7 : 5;
	}
}
