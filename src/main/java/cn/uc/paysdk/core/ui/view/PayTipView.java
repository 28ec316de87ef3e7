/*
 * Full-page prompt asking the user to install or upgrade WeChat, with a button that hides it. It
 * relies on WebContainer's page layout and widget helpers, so it must be added to a WebContainer
 * after one has been built.
 */
package cn.uc.paysdk.core.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ScreenHelper;
import cn.uc.paysdk.core.utils.SystemUtils;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

/**
 * 未安装微信或微信版本过低时的提示
 */
public class PayTipView extends LinearLayout {

    public PayTipView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 挡住下面的列表
        setClickable(true);
        WebContainer.layoutPage(this);
        // An installed WeChat selects the upgrade text and a missing one selects the install text;
        // the version itself is not checked here.
        String tip = SystemUtils.isWeChatInstalled(context) ? "PayTipView.upgrade" : "PayTipView.install";
        TextView text = WebContainer.newLabel(context, ResourceLoader.getString(tip));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Design margins are scaled, e.g. 40 at ratio 1.5 becomes 60 pixels.
        textParams.topMargin = ScreenHelper.scale(40);
        addView(text, textParams);

        TextView button = WebContainer.newButton(context, ResourceLoader.getString("PayTipView.btn"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is only hidden, not removed, so it stays in the container as a gone
                // child.
                setVisibility(GONE);
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenHelper.scale(80));
        buttonParams.topMargin = ScreenHelper.scale(60);
        addView(button, buttonParams);
    }
}
