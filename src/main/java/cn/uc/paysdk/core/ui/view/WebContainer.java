/*
 * Hosts the payment panel: a rounded white background, a header with the title, an optional
 * support contact and a close link, the payment list, and a result view, with form, tip and SMS
 * pages stacked on top. The constructor sets the shared static sizes that the static page helpers
 * read, so a WebContainer must be built before any page. Pages report through showResult, either
 * directly on the main thread or through resultCallback, which reposts calls from other threads.
 * The Activity forwards pause, resume and destroy, and these reach every child that implements
 * PayPage.
 */
package cn.uc.paysdk.core.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.core.store.CsContactStore;
import cn.uc.paysdk.core.ui.util.ScreenHelper;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.graphics.drawable.DrawableBuilder;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.utils.ViewUtils;

/**
 * 支付界面面板。子View顺序固定：0 背景，1 标题栏，2 支付方式列表，3 支付结果；
 * 其它页面(PayFormView、PayTipView、SmsView)插入在其后。
 */
public class WebContainer extends FrameLayout {
    private static final int PAGE_PAY_LIST = 0;
    public static final int PAGE_PAY_DETAIL = 1;
    /**
     * These sizes are static and are reset from the current ScreenHelper ratio by every
     * constructor call; before the first construction they are 0.
     */
    public static int LIST_PAGE_HEIGHT;
    public static int EXTRA_LIST_HEIGHT;
    public static int BOTTOM_MARGIN;
    static int HEADER_HEIGHT;
    private TextView title;
    private PayResultView resultView;

    public WebContainer(Activity activity, String[] payTypes) {
        super(activity);
        // Set first because addHeader and layoutPage read HEADER_HEIGHT; at ratio 1.5 it is 135
        // pixels.
        HEADER_HEIGHT = ScreenHelper.scale(90);
        LIST_PAGE_HEIGHT = ScreenHelper.scale(290);
        EXTRA_LIST_HEIGHT = ScreenHelper.scale(78);
        BOTTOM_MARGIN = ScreenHelper.scale(40);
        // The panel is 660x560 design pixels centred in its parent, e.g. 990x840 at ratio 1.5.
        setLayoutParams(new FrameLayout.LayoutParams(ScreenHelper.scale(660), ScreenHelper.scale(560), Gravity.CENTER));

        View panel = new View(activity);
        ViewUtils.setBackground(panel, DrawableBuilder.roundRect(0xFFFFFFFF, ScreenHelper.scale(12)));
        addView(panel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Adds the header as child 1 after the background panel at 0. It also creates title, which
        // setPage needs.
        addHeader(activity);

        // 结果页先于列表加入：单一支付方式时列表在构造中即选中并可能在3处插入页面
        resultView = new PayResultView(activity, this);
        resultView.setVisibility(View.INVISIBLE);
        // The result view is child 2 until the list is inserted at index 2 below, which pushes it
        // to 3.
        addView(resultView);
        if (payTypes != null) {
            addView(new PayTypeListView(activity, this, payTypes), 2);
        } else {
            // Without pay types, a blank view keeps index 2 occupied so the result view still ends
            // up at 3, and status 1 is shown at once.
            addView(new View(activity), 2);
            showResult(1, null);
        }
    }

    private void addHeader(final Activity activity) {
        FrameLayout header = new FrameLayout(activity);
        int margin = ScreenHelper.scale(30);
        title = new TextView(activity);
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(34));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleParams.leftMargin = margin;
        header.addView(title, titleParams);
        // Runs only after title is assigned; called earlier it would throw NullPointerException.
        setPage(PAGE_PAY_LIST);

        String contact = CsContactStore.get(activity);
        // The support line is added only for a non-null, non-empty contact.
        if (contact != null && contact.length() > 0) {
            TextView cs = new TextView(activity);
            cs.setTextColor(0xFF999999);
            cs.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(24));
            cs.setText(ResourceLoader.getString("WebContainer.cs") + contact);
            header.addView(cs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        TextView close = new TextView(activity);
        close.setTextColor(-10066330);
        close.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(28));
        close.setText(ResourceLoader.getString("WebContainer.close"));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing finishes the host Activity; no result is reported from here.
                activity.finish();
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        closeParams.rightMargin = margin;
        header.addView(close, closeParams);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, HEADER_HEIGHT, Gravity.TOP));
    }

    /** 切换标题栏文字 */
    public void setPage(int page) {
        // Any page value other than PAGE_PAY_DETAIL, PAGE_PAY_LIST included, shows the main title.
        title.setText(ResourceLoader.getString(page == PAGE_PAY_DETAIL ? "WebContainer.titleDetail" : "WebContainer.title"));
    }

    /** 显示支付结果，status为PayCallback的状态码 */
    public void showResult(int status, Bundle extras) {
        // The container itself is made visible as well, in case it had been hidden.
        setVisibility(View.VISIBLE);
        resultView.setVisibility(View.VISIBLE);
        resultView.showResult(status, extras);
        // For status 2 the result view still receives the status, then is hidden so the page
        // behind it can be seen.
        if (status == 2) {
            // 转入验证码页面
            resultView.setVisibility(View.INVISIBLE);
        }
    }

    /** 支付结果回调，结果转到主线程显示 */
    PayCtrl.PayCallback resultCallback() {
        // Callers such as SmsView use this from background threads, so every status is posted to
        // GlobalVars.handler before the views are touched.
        return new PayCtrl.PayCallback() {
            @Override
            public void onPayResult(final int status, final Bundle extras) {
                GlobalVars.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(status, extras);
                    }
                });
            }
        };
    }

    public void destroy() {
        // Only children implementing PayPage are notified. PayFormView, SmsView and PayTipView do
        // not implement it, so they get no call here, nor from pause or resume.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PayPage) {
                ((PayPage) getChildAt(i)).release();
            }
        }
    }

    public void pause() {
        // Same PayPage walk as destroy, forwarding pause.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PayPage) {
                ((PayPage) getChildAt(i)).pause();
            }
        }
    }

    public void resume() {
        // Same PayPage walk as destroy, forwarding resume.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PayPage) {
                ((PayPage) getChildAt(i)).resume();
            }
        }
    }

    /** 页面放在标题栏以下，白底盖住其下的页面 */
    static void layoutPage(View page) {
        // The white fill hides whatever page lies below in the frame.
        page.setBackgroundColor(0xFFFFFFFF);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Reads the static HEADER_HEIGHT, which is 0 unless a WebContainer has been built. The
        // page then starts below the header and is inset 30 design pixels on each side.
        params.topMargin = HEADER_HEIGHT;
        params.leftMargin = ScreenHelper.scale(30);
        params.rightMargin = params.leftMargin;
        // These are FrameLayout params, so the page must be added directly to a WebContainer.
        page.setLayoutParams(params);
    }

    static TextView newLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(-10066330);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(28));
        return label;
    }

    /** 页面中一行输入框或按钮：整宽、高80 */
    static void addRow(LinearLayout page, View row, int topMargin) {
        // Height and top margin are both scaled, e.g. a topMargin of 20 at ratio 1.5 becomes 30
        // pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenHelper.scale(80));
        params.topMargin = ScreenHelper.scale(topMargin);
        page.addView(row, params);
    }

    static EditText newField(Context context, int inputType) {
        EditText field = new EditText(context);
        field.setInputType(inputType);
        // Single-line mode keeps the phone or code input to one line.
        field.setSingleLine();
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(30));
        return field;
    }

    static TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(30));
        int radius = ScreenHelper.scale(6);
        // The background is built from the two WebViewHelper colours; both are 0 until
        // loadProperties runs.
        ViewUtils.setBackground(button, DrawableBuilder.selector(DrawableBuilder.roundRect(WebViewHelper.BUTTON_COLOR, radius),
                DrawableBuilder.roundRect(WebViewHelper.BUTTON_PRESSED_COLOR, radius)));
        return button;
    }
}
