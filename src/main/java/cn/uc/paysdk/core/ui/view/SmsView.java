/*
 * Shows the SMS instructions, takes a verification code, and confirms it for the current payment
 * in the background. The constructor builds the page inside a WebContainer. confirm validates the
 * code, switches the container to the processing result, and lets VerifyCodeOrderFlow report
 * through the container's result callback. The resend link queries order status off the main
 * thread and reports back with a toast posted to GlobalVars.handler.
 */
package cn.uc.paysdk.core.ui.view;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.order.VerifyCodeOrderFlow;
import cn.uc.paysdk.core.ui.PayRecorder;
import cn.uc.paysdk.core.ui.util.ScreenHelper;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.executor.BackgroundExecutor;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

import java.util.ArrayList;

/**
 * 验证码支付：显示短信指令，输入6位验证码确认
 */
public class SmsView extends LinearLayout {
    private final WebContainer container;
    private final EditText codeField;

    public SmsView(Context context, ViewGroup container, ArrayList<String> smsList) {
        super(context);
        // The ViewGroup must be a WebContainer, or the cast throws.
        this.container = (WebContainer) container;
        setOrientation(VERTICAL);
        WebContainer.layoutPage(this);
        // A null or empty list adds no instruction label; otherwise the tip is followed by each
        // entry on its own line.
        if (smsList != null && !smsList.isEmpty()) {
            StringBuilder text = new StringBuilder(ResourceLoader.getString("SmsView.smsTip"));
            for (String sms : smsList) {
                text.append('\n').append(sms);
            }
            addView(WebContainer.newLabel(context, text.toString()));
        }

        codeField = WebContainer.newField(context, InputType.TYPE_CLASS_NUMBER);
        codeField.setHint(ResourceLoader.getString("SmsView.codeHint"));
        WebContainer.addRow(this, codeField, 20);

        TextView again = WebContainer.newLabel(context, ResourceLoader.getString("SmsView.getCode"));
        again.setTextColor(WebViewHelper.BUTTON_COLOR);
        again.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getCodeAgain();
            }
        });
        LayoutParams againParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        againParams.gravity = Gravity.RIGHT;
        againParams.topMargin = ScreenHelper.scale(10);
        addView(again, againParams);

        TextView button = WebContainer.newButton(context, ResourceLoader.getString("SmsView.btn"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        WebContainer.addRow(this, button, 30);
    }

    private void confirm() {
        final String code = codeField.getText().toString().trim();
        // An invalid code only shows a toast, and the page stays visible so the user can retry.
        if (!VerifyCodeOrderFlow.isValidVerifyCode(code)) {
            toast("SmsView.codeError");
            return;
        }
        // The page is hidden before the background call so the confirm button cannot be pressed
        // again while it runs.
        setVisibility(GONE);
        container.showResult(3, null);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The result callback itself hops back to the main thread, so nothing here needs
                // to post.
                VerifyCodeOrderFlow.confirmVerifyCode(PayRecorder.getPaymentData(), code, container.resultCallback());
            }
        });
    }

    private void getCodeAgain() {
        // The id is read on the calling thread and captured, so the background task does only the
        // query.
        final String tradeId = PayRecorder.getPaymentData().getAppId();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The toast text depends only on whether the query result reports success.
                final boolean sent = VerifyCodeOrderFlow.queryOrderStatus(tradeId).isSuccess();
                GlobalVars.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Toasts are shown from the handler's thread, hence the post.
                        toast(sent ? "SmsView.codeSent" : "SmsView.codeFail");
                    }
                });
            }
        });
    }

    private void toast(String key) {
        Toast.makeText(getContext(), ResourceLoader.getString(key), Toast.LENGTH_SHORT).show();
    }
}
