/*
 * Shows a payment's progress, success or failure in a vertical strip anchored to the bottom of a
 * FrameLayout parent. The strip holds a square frame that stacks a result icon under a spinning
 * RotateView, a status line and a close button that finishes the host Activity. showResult turns a
 * result code into one of four states and passes it to updateState, which swaps the icon, spinner
 * and text. The SMS state instead hides the container's child at index 4 and inserts an SmsView at
 * index 5. pause and resume toggle the active flag, which the progress state checks before it
 * starts the spinner.
 */
package cn.uc.paysdk.core.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.core.ui.anim.RotateView;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ScreenHelper;
import cn.uc.paysdk.lib.graphics.drawable.DrawableBuilder;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewUtils;

import java.util.ArrayList;

public class PayResultView extends LinearLayout implements PayPage {
    public static final int STATE_PROGRESS = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;
    public static final int STATE_SMS = 3;
    /**
     * Side of the square icon frame before ScreenHelper scaling.
     */
    public static final int ICON_SIZE = 82;
    /**
     * Texts for states 0 to 2 in that order; STATE_SMS has no entry, so only the first three
     * states may index this array.
     */
    private static final String[] MESSAGES = new String[]{ResourceLoader.getString("PayProResultView.payProgress"), ResourceLoader.getString("PayProResultView.paySuccess"), ResourceLoader.getString("PayProResultView.payFail")};
    private TextView title = null;
    private ImageView icon;
    private RotateView rotateView;
    /**
     * Parent page stack; release nulls it, and after that updateState skips the SMS switch.
     */
    private ViewGroup container = null;
    private int state;
    /**
     * Set by showResult and resume, cleared by pause; the progress state starts the spinner only
     * while it is true.
     */
    private boolean active;
    private TextView button;

    public PayResultView(Context context, ViewGroup container) {
        super(context);
        // Set before addButton runs, because setButtonVisible casts the current layout params to
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = WebContainer.BOTTOM_MARGIN;
        this.setLayoutParams(params);
        this.setOrientation(VERTICAL);
        this.container = container;
        this.addRotateView(context);
        this.addTitle(context);
        this.addButton(context);
    }

    // Maps a payment result code to the state shown by this view.
    private static int mapState(int resultCode) {
        // Any unlisted code, such as 3 or -1, stays in progress; for example, code 4 maps to
        // STATE_FAIL and code 2 to STATE_SMS.
        int mapped = STATE_PROGRESS;
        switch(resultCode) {
            case 0:
                mapped = STATE_SUCCESS;
                break;
            case 1:
            case 4:
                mapped = STATE_FAIL;
                break;
            case 2:
                mapped = STATE_SMS;
        }

        return mapped;
    }

    private void addRotateView(Context context) {
        int size = ScreenHelper.scale(ICON_SIZE);
        FrameLayout frame = new FrameLayout(context);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        this.addView(frame, params);
        this.icon = new ImageView(context);
        frame.addView(this.icon);
        // Added after the icon, so it is drawn on top of it in the same square.
        this.rotateView = new RotateView(context, WebViewHelper.ROTATE_IMAGE, size, size);
        frame.addView(this.rotateView);
        Logs.d("PayProResultView", "SurfaceRotateView add");
        // Set when the spinner is built; each updateState call for states 0 to 2 clears it again.
        PayCtrl.enabled = true;
    }

    private void addTitle(Context context) {
        this.title = new TextView(context);
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(30));
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenHelper.scale(130));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = ScreenHelper.scale(24);
        this.title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.title.setTextColor(-10066330);
        this.title.setText(MESSAGES[STATE_PROGRESS]);
        this.addView(this.title, params);
    }

    private void addButton(final Context context) {
        this.button = new TextView(context);
        this.button.setText(ResourceLoader.getString("PayProResultView.btn"));
        this.button.setTextColor(Color.WHITE);
        this.button.setGravity(Gravity.CENTER);
        ViewUtils.setBackground(this.button, DrawableBuilder.selector(DrawableBuilder.roundRect(WebViewHelper.BUTTON_COLOR, ScreenHelper.scale(6)), DrawableBuilder.roundRect(WebViewHelper.BUTTON_PRESSED_COLOR, ScreenHelper.scale(6))));
        this.button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(30));
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenHelper.scale(80));
        params.leftMargin = ScreenHelper.scale(30);
        params.rightMargin = params.leftMargin;
        this.addView(this.button, params);
        // INVISIBLE, not GONE, so the button keeps its space in the strip while hidden.
        this.setButtonVisible(false);
        this.button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an Activity context can be finished; with any other context the tap does
                // nothing.
                if (getContext() instanceof Activity) {
                    Logs.d("TAG", "getContext() returns an Activity!");
                    ((Activity)getContext()).finish();
                }

            }
        });
    }

    @Override
    public void release() {
        this.container = null;
    }

    public void showResult(int resultCode, Bundle extras) {
        // active is set first so that a progress result can start the spinner.
        this.active = true;
        this.setButtonVisible(true);
        this.updateState(mapState(resultCode), extras);
    }

    public void setButtonVisible(boolean visible) {
        FrameLayout.LayoutParams params;
        if(visible) {
            this.button.setVisibility(VISIBLE);
            params = (FrameLayout.LayoutParams)this.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = WebContainer.BOTTOM_MARGIN;
            this.setLayoutParams(params);
        } else {
            this.button.setVisibility(INVISIBLE);
            params = (FrameLayout.LayoutParams)this.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // With the button hidden, the strip sits at half the usual bottom margin.
            params.bottomMargin = WebContainer.BOTTOM_MARGIN / 2;
            this.setLayoutParams(params);
        }

    }

    @Override
    public void resume() {
        this.active = true;
        // Restarts the spinner after a pause cleared active; success and fail states are left as
        // they are.
        if(this.icon != null && STATE_PROGRESS == this.state) {
            this.updateState(STATE_PROGRESS, null);
        }

    }

    public void updateState(int newState, Bundle extras) {
        this.state = newState;
        ArrayList<String> smsList = null;
        if(newState == STATE_SMS) {
            // Switches to the SMS view inside the container.
            this.icon.clearAnimation();
            if(this.container != null) {
                if(extras != null) {
                    smsList = extras.getStringArrayList("sms");
                }

                // The container's current page at index 4 is hidden and the SMS page is inserted
                // right after it, so these indexes depend on the container's page order.
                this.container.getChildAt(4).setVisibility(INVISIBLE);
                this.container.addView(new SmsView(this.getContext(), this.container, smsList), 5);
                // The state falls back to progress, so a later resume calls updateState with
                // STATE_PROGRESS, not STATE_SMS.
                this.state = STATE_PROGRESS;
                this.rotateView.setVisibility(INVISIBLE);
                this.rotateView.stop();
            }
        } else {
            switch(newState) {
                case STATE_PROGRESS:
                    PayCtrl.enabled = false;
                    if(this.active && this.rotateView != null) {
                        this.icon.setVisibility(INVISIBLE);
                        this.rotateView.start();
                        this.rotateView.setVisibility(VISIBLE);
                    }
                    break;
                case STATE_SUCCESS:
                    PayCtrl.enabled = false;
                    this.icon.clearAnimation();
                    this.icon.setImageDrawable(DrawableLoader.load(this.getContext(), "cn.uc.paysdk.pay_success.png", 0.0F));
                    this.icon.setVisibility(VISIBLE);
                    this.rotateView.setVisibility(INVISIBLE);
                    this.rotateView.stop();
                    break;
                case STATE_FAIL:
                    PayCtrl.enabled = false;
                    this.icon.clearAnimation();
                    this.icon.setImageDrawable(DrawableLoader.load(this.getContext(), "cn.uc.paysdk.pay_fail.png", 0.0F));
                    this.icon.setVisibility(VISIBLE);
                    this.rotateView.setVisibility(INVISIBLE);
                    this.rotateView.stop();
            }

            // Reached only for non-SMS states; newState must be 0 to 2 here to index MESSAGES.
            this.title.setText(MESSAGES[newState]);
        }

    }

    @Override
    public void pause() {
        this.active = false;
        if(this.icon != null) {
            // Only the icon is touched; the RotateView keeps running or stopped, and resume
            // restarts it through updateState while still in progress.
            this.icon.clearAnimation();
        }

    }
}
