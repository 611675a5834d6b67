/*
 * Converts dp to pixels with the density of the Application held by GlobalContext, so
 * GlobalContext.setApp must run first.
 */
package com.base.utils.display;

import com.base.global.GlobalContext;

public class DisplayUtils {

    /**
     * dp to pixels by the display density, rounded to the nearest pixel.
     */
    public static int dp2px(float dp) {
        return Math.round(dp * GlobalContext.getApp().getResources().getDisplayMetrics().density);
    }
}
