/*
 * A dimmed overlay that blocks touches, with a spinning icon and a white tip underneath; the
 * spinner starts as soon as the view is constructed.
 */
package cn.uc.paysdk.core.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.anim.RotateView;
import cn.uc.paysdk.core.ui.util.ScreenHelper;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

/**
 * 支付处理中的遮罩：旋转图标和提示文字
 */
public class WebLoadingView extends LinearLayout {

    public WebLoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Half-transparent black. Because the overlay is clickable, it absorbs taps so nothing
        // below it can be pressed.
        setBackgroundColor(0x88000000);
        setClickable(true);
        // The icon size is PayResultView's design size, scaled. WebViewHelper.loadProperties must
        // already have run so that ROTATE_IMAGE names the asset.
        int size = ScreenHelper.scale(PayResultView.ICON_SIZE);
        RotateView rotateView = new RotateView(context, WebViewHelper.ROTATE_IMAGE, size, size);
        addView(rotateView, new LayoutParams(size, size));
        // The rotation is never stopped here; it runs for as long as the view keeps its animation.
        rotateView.start();
        TextView text = WebContainer.newLabel(context, ResourceLoader.getString("WebLoadingView.tip"));
        text.setTextColor(0xFFFFFFFF);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = ScreenHelper.scale(24);
        addView(text, textParams);
    }
}
