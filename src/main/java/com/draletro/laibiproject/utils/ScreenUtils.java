/*
 * Reads the default display's size in pixels through the window service and tests which side of
 * the horizontal middle an x coordinate falls on.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 获取屏幕utils
 */

public class ScreenUtils {

    /**
     * 获取屏幕宽度
     */

    public static int getWidth(Context activity) {
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    /**
     * 获取屏幕高度
     */

    public static int getHeight(Context activity) {
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    //判断坐标在中间的右侧
    public static boolean isInRight(Context context, int x) {
        // Uses integer division: a width of 1080 gives a middle of 540, so x 541 is right, 539 is
        // left, and 540 is neither.
        int middleX = getWidth(context) / 2;
        return x > middleX;
    }

    //判断坐标在中间的左侧
    public static boolean isInLeft(Context context, int x) {
        int middleX = getWidth(context) / 2;
        return x < middleX;
    }


}
