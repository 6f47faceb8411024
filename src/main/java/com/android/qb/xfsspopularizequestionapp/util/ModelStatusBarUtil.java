/*
 * Colours an activity's status bar from a colour resource.
 */
package com.android.qb.xfsspopularizequestionapp.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class ModelStatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // The window must draw the system bar background for the colour to show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }
}
