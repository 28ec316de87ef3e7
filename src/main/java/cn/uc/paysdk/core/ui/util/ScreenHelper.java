/*
 * Converts layout sizes designed for a 720-pixel width into pixels, using a ratio taken from the
 * screen's shorter side.
 */
package cn.uc.paysdk.core.ui.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 界面按720像素宽设计，按屏幕短边缩放
 */
public class ScreenHelper {
    private static final float DESIGN_WIDTH = 720f;
    private static float ratio = 1f;

    public static void initMetrics(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The ratio stays 1 until this runs. Example: a 1080x1920 screen gives 1080/720 = 1.5, so
        // scale(90) returns 135.
        ratio = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
    }

    public static int scale(int px) {
        return Math.round(px * ratio);
    }
}
