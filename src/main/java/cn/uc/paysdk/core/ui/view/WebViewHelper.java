/*
 * Holds the flavor-dependent button colours and the loading-image asset name in static fields that
 * loadProperties fills.
 */
package cn.uc.paysdk.core.ui.view;

import android.app.Activity;

import cn.uc.paysdk.config.SdkConfig;

/**
 * 按渠道(flavor)设定界面的按钮颜色和加载图标
 */
public class WebViewHelper {
    public static int BUTTON_COLOR;
    public static int BUTTON_PRESSED_COLOR;
    public static String ROTATE_IMAGE;

    public static void loadProperties(Activity activity) {
        // The match ignores case, so "PP" also picks the first colour pair; every other flavor
        // gets the second pair.
        boolean pp = SdkConfig.flavor.equalsIgnoreCase("pp");
        BUTTON_COLOR = pp ? 0xFF2D8CF0 : 0xFFFF7A1A;
        BUTTON_PRESSED_COLOR = pp ? 0xFF1C6CC4 : 0xFFD95F00;
        ROTATE_IMAGE = "cn.uc.paysdk.loading.png";
    }
}
