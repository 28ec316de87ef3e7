/*
 * Collects a phone number, creates an order for it off the main thread, and hands a created order
 * to PayCtrl for carrier payment. The constructor builds the form inside the WebContainer passed
 * as a ViewGroup. submit validates the number and swaps the form for the result view in processing
 * state. The background task posts its outcome back to the main thread, where success starts
 * payment and failure shows the result view.
 */
package cn.uc.paysdk.core.ui.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.model.PayChannel;
import cn.uc.paysdk.core.order.VerifyCodeOrderFlow;
import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.core.pay.PaymentData;
import cn.uc.paysdk.core.storage.TradeIdStore;
import cn.uc.paysdk.core.ui.PayRecorder;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.executor.BackgroundExecutor;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.utils.PhoneRegex;

/**
 * 话费支付：输入手机号，创建订单后交给运营商支付处理
 */
public class PayFormView extends LinearLayout {
    private final WebContainer container;
    private final String code;
    private final EditText phoneField;

    public PayFormView(Context context, ViewGroup container, String code) {
        super(context);
        // The ViewGroup must actually be a WebContainer, or this cast throws ClassCastException.
        this.container = (WebContainer) container;
        this.code = code;
        setOrientation(VERTICAL);
        WebContainer.layoutPage(this);
        addView(WebContainer.newLabel(context, ResourceLoader.getString("PayFormView.tip")));

        phoneField = WebContainer.newField(context, InputType.TYPE_CLASS_PHONE);
        phoneField.setText(TradeIdStore.getTradeId(context));
        WebContainer.addRow(this, phoneField, 20);

        TextView button = WebContainer.newButton(context, ResourceLoader.getString("PayFormView.btn"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        WebContainer.addRow(this, button, 40);
        // 单一支付方式时面板曾被隐藏
        container.setVisibility(VISIBLE);
    }

    private void submit() {
        final String phone = phoneField.getText().toString().trim();
        // The trimmed input is checked against the pattern for the carrier chosen by code. An
        // empty string fails before the regex runs, and a failure only shows a toast and leaves
        // the form as it is.
        if (phone.length() == 0 || !PhoneRegex.matches(operatorOf(code), phone)) {
            Toast.makeText(getContext(), ResourceLoader.getString("PayFormView.phoneError"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The form is hidden and status 3 shown before the request starts, so the button cannot be
        // pressed again while it runs.
        setVisibility(GONE);
        container.showResult(3, null);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Payment data and the order are both fetched on the background thread; only the
                // results are carried into the posted runnable.
                final PaymentData data = PayRecorder.getPaymentData();
                final VerifyCodeOrderFlow.OrderCreateResult result = VerifyCodeOrderFlow.createOrder(data, phone);
                GlobalVars.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the thread of GlobalVars.handler, so the view calls below happen
                        // there.
                        if (result.isSuccess()) {
                            // The WebContainer's result callback reposts every payment status to
                            // its handler before showing it.
                            PayCtrl.payWithOrderListener(code, data, result, container.resultCallback());
                        } else {
                            // Order creation failed, so payment is never started and status 1 is
                            // shown.
                            container.showResult(1, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps a channel code to a carrier pattern. The unicom and telecom codes match their own
     * operator, and every other code, null included, falls back to CM.
     */
    private static PhoneRegex.Operator operatorOf(String code) {
        if (PayChannel.OPERATOR_CHINA_UNICOM.getCode().equals(code)) {
            return PhoneRegex.Operator.CU;
        }
        if (PayChannel.OPERATOR_CHINA_TELECOM.getCode().equals(code)) {
            return PhoneRegex.Operator.CT;
        }
        return PhoneRegex.Operator.CM;
    }
}
