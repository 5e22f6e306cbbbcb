package org.cyririo.paradmadadkari.Utilities;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import org.cyririo.paradmadadkari.Master;

public class UtilityScreen {
	/**
	 * Returns the width in pixels of the default display in its current orientation.
	 */
	public static int getScreenWidthInPixels(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

    /**
     * Converts dp to px rounded to the nearest integer, so 16 dp at density 2.0 gives 32 px. Needs
     * Master.MasterContext to be set.
     */
    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                Master.MasterContext.getResources().getDisplayMetrics()));
    }

	/**
	 * Returns the current screen orientation.
	 * 
	 * @return "portrait" or "landscape" or "undefined"
	 */
	public static String getScreenOrientation() {
		// Reads the configuration from Master.MasterContext, so that context must be set before
		// this is called.
		return Master.MasterContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
				: Master.MasterContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait"
						: "undefined";
	}

	/**
	 * Returns the screen size rating of this device. The return value is one of
	 * - small, normal, large, xlarge - or "undefined" if the rating could not
	 * be found.
	 * 
	 * @return "small" , "normal" , "large" , "xlarge" , "undefined"
	 */
	public static String getScreenSizeCategory() {
		// Only the size bits of screenLayout are compared.
		switch (Master.MasterContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "normal";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		default:
			return "undefined";
		}
	}
}
