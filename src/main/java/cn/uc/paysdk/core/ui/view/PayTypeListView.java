/*
 * Lists the payment channels passed in as codes, under a header and a divider, and starts the
 * payment for the row the user taps. buildList turns each code into a label, keeping labels and
 * payTypes aligned by index. The item click listener dispatches by code. Operator codes either
 * resume a pending payment or push a PayFormView into the container. Alipay codes and the two
 * WeChat paths call PayCtrl and show a ProgressDialog. The pay callbacks, pause and release all
 * act on the shared progressDialog field, and closeLoading may also finish the host Activity; with
 * a single code the tap is simulated instead of showing the list.
 */
package cn.uc.paysdk.core.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.model.PayChannel;
import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.core.ui.PayRecorder;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ScreenHelper;
import cn.uc.paysdk.core.utils.PayStatistics;
import cn.uc.paysdk.core.utils.SystemUtils;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

import com.ipaynow.plugin.api.IpaynowPlugin;

import java.util.ArrayList;

public class PayTypeListView extends FrameLayout implements PayPage {
    private static final String TAG = "PayTypeListView";
    private static final int DIVIDER_COLOR = -1447447;
    private static final int TOP_MARGIN = ScreenHelper.scale(50);
    private static final int ITEM_HEIGHT = ScreenHelper.scale(78);
    private static final int SIDE_MARGIN = ScreenHelper.scale(30);
    /**
     * Room for four rows plus 6 extra pixels; longer lists scroll inside it.
     */
    private static final int LIST_HEIGHT = ITEM_HEIGHT * 4 + 6;
    private ViewGroup container = null;
    private String[] payTypes = null;
    private ListView listView;
    private PayTypeListView.TypeAdapter adapter;
    private ArrayList<String> labels = new ArrayList<>();
    private PayTipView tipView = null;
    private ProgressDialog progressDialog = null;
    /**
     * True when the last tapped code is NOW_WECHAT_SDK; pause then dismisses the dialog without
     * finishing the Activity.
     */
    private boolean sdkMode = false;

    public PayTypeListView(Context context, ViewGroup container, String[] payTypes) {
        super(context);
        this.container = container;
        this.payTypes = payTypes;
        int height = WebContainer.LIST_PAGE_HEIGHT;
        // payTypes must be non-null; more than three codes, for example four, add
        // EXTRA_LIST_HEIGHT to the page height.
        if(this.payTypes.length > 3) {
            height += WebContainer.EXTRA_LIST_HEIGHT;
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER);
        params.leftMargin = SIDE_MARGIN;
        params.rightMargin = SIDE_MARGIN;
        this.setLayoutParams(params);
        this.addHeader(context);
        this.addDivider(context);
        this.buildList();
    }

    private void addHeader(Context context) {
        TextView header = new TextView(context);
        header.setTextColor(-10066330);
        header.setText(ResourceLoader.getString("PayTypeListView.title"));
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(30));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = SIDE_MARGIN;
        this.addView(header, params);
    }

    private void payWeChat(final String code) {
        // When SystemUtils reports that the WeChat tip is needed, no payment is started and the
        // tip page is shown instead.
        if(!SystemUtils.needsWeChatTip()) {
            if(!SystemUtils.hasWeChatPlugin(this.getContext())) {
                Toast.makeText(this.getContext(), ResourceLoader.getString("CanNotFindWeiXinPayPluginTip"), Toast.LENGTH_LONG).show();
                // Without the plugin, the toast is shown and the Activity is finished, ending the
                // flow.
                this.closeLoading(true);
            } else {
                // Stored in the field so that the callback, pause or release can dismiss it.
                this.progressDialog = ProgressDialog.show(this.getContext(), ResourceLoader.getString("PayTypeListView.paytypeWeChat"), ResourceLoader.getString("PayLoadingTip"));
                this.progressDialog.setCancelable(true);
                PayCtrl.payWithCallback(code, PayRecorder.getPaymentData(), new PayCtrl.PayCallback() {
                    @Override
                    public void onPayResult(int resultCode, Bundle extras) {
                        closeLoading(true);
                    }
                });
            }
        } else {
            if(this.listView != null) {
                // Re-enables the list that the click listener disabled, so another channel can be
                // chosen.
                this.listView.setEnabled(true);
            }

            if(this.container != null) {
                // The tip view is created once and inserted at container index 3; later calls only
                // make it visible again.
                if(this.tipView == null) {
                    this.tipView = new PayTipView(this.getContext());
                    this.container.addView(this.tipView, 3);
                } else {
                    this.tipView.setVisibility(VISIBLE);
                }
            }
        }

    }

    private void closeLoading(boolean finishActivity) {
        // Nulling the field makes repeat calls skip the dismiss.
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        // With false, only the dialog is closed; with true, the host is also finished when it is
        // an Activity.
        if(finishActivity && this.getContext() instanceof Activity) {
            ((Activity)this.getContext()).finish();
        }

    }

    private void addDivider(Context context) {
        View divider = new View(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.TOP | Gravity.LEFT);
        divider.setBackgroundColor(DIVIDER_COLOR);
        // Same top margin as the list, so the line sits right above the first row.
        params.topMargin = TOP_MARGIN;
        this.addView(divider, params);
    }

    private void payNowWeChat(String code) {
        this.progressDialog = ProgressDialog.show(this.getContext(), ResourceLoader.getString("PayTypeListView.paytypeWeChat"), ResourceLoader.getString("PayLoadingTip"));
        this.progressDialog.setCancelable(true);
        // The plugin receives the dialog before the payment starts.
        IpaynowPlugin.setPayLoading(this.progressDialog);
        PayCtrl.payWithContext(this.getContext(), code, PayRecorder.getPaymentData(), new PayCtrl.PayCallback() {
            @Override
            public void onPayResult(int resultCode, Bundle extras) {
                closeLoading(true);
            }
        });
    }

    private String labelFor(String code) {
        String label;
        PayChannel channel = PayChannel.fromCode(code);
        // A code that PayChannel does not recognize gets the SMS label; a recognized channel
        // without a case below gets an empty label.
        if(null == channel) {
            label = ResourceLoader.getString("PayTypeListView.paytypeSms");
        } else {
            label = "";
            switch(channel) {
                case OPERATOR_CHINA_MOBILE:
                case OPERATOR_CHINA_UNICOM:
                case OPERATOR_CHINA_TELECOM:
                    label = ResourceLoader.getString("PayTypeListView.paytypeSms");
                    break;
                case ALIPAY_201:
                case ALIPAY_202:
                case ALIPAY_207:
                    label = ResourceLoader.getString("PayTypeListView.paytypeAliPay");
                    break;
                case ALIPAY_BANK:
                    label = ResourceLoader.getString("PayTypeListView.paytypeAliPayBank");
                    break;
                case WECHAT:
                    label = ResourceLoader.getString("PayTypeListView.paytypeWeChat");
                    break;
                case NOW_WECHAT_SDK:
                    label = ResourceLoader.getString("PayTypeListView.paytypeWeChat");
                    break;
                default:
                    break;
            }
        }

        return label;
    }

    private void buildList() {
        this.listView = new ListView(this.getContext());
        // labels is rebuilt from payTypes, so adapter position i stands for payTypes[i].
        this.labels.clear();

        for(int index = 0; index < this.payTypes.length; ++index) {
            this.labels.add(index, this.labelFor(this.payTypes[index]));
        }

        this.adapter = new PayTypeListView.TypeAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setFadingEdgeLength(0);
        this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.listView.setCacheColorHint(Color.TRANSPARENT);
        this.listView.setVerticalFadingEdgeEnabled(false);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setDivider(new ColorDrawable(DIVIDER_COLOR));
        this.listView.setDividerHeight(1);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled first so repeated taps cannot start a second payment; only the WeChat
                // tip path turns it back on.
                listView.setEnabled(false);
                // The trimmed code is used for every comparison below.
                String code = payTypes[position].trim();
                sdkMode = code.equals(PayChannel.NOW_WECHAT_SDK.getCode());
                // Taken from the channel of the trimmed code before any branch runs, even for a
                // code that no branch handles.
                int statType = PayStatistics.getPaymentType(PayChannel.fromCode(code));
                if(code.equals(PayChannel.OPERATOR_CHINA_MOBILE.getCode()) || code.equals(PayChannel.OPERATOR_CHINA_UNICOM.getCode()) || code.equals(PayChannel.OPERATOR_CHINA_TELECOM.getCode())) {
                    String payCode = PayCtrl.getPayCode();
                    // A resume needs all of these: a non-empty pending pay code, channel type SELF
                    // and a non-empty operator config.
                    if(payCode != null && payCode.length() > 0 && GlobalVars.channelType.equals("SELF") && SdkConfig.operatorConfig.length() > 0) {
                        // A pending payment is resumed directly and not counted again.
                        PayCtrl.resumePay();
                        if(getContext() instanceof Activity) {
                            ((Activity)getContext()).finish();
                        }
                        statType = -1;
                    } else if(PayTypeListView.this.container != null) {
                        // Hides the container's child at index 2, then marks the page as
                        // PAY_DETAIL and inserts the form page at index 3.
                        View child = PayTypeListView.this.container.getChildAt(2);
                        if(child != null) {
                            child.setVisibility(INVISIBLE);
                        }

                        ((WebContainer)PayTypeListView.this.container).setPage(WebContainer.PAGE_PAY_DETAIL);
                        PayTypeListView.this.container.addView(new PayFormView(PayTypeListView.this.getContext(), PayTypeListView.this.container, code), 3);
                    }
                } else if(!code.equals(PayChannel.ALIPAY_201.getCode()) && !code.equals(PayChannel.ALIPAY_202.getCode()) && !code.equals(PayChannel.ALIPAY_207.getCode()) && !code.equals(PayChannel.ALIPAY_BANK.getCode())) {
                    if(code.equals(PayChannel.WECHAT.getCode())) {
                        payWeChat(code);
                    } else if(code.equals(PayChannel.NOW_WECHAT_SDK.getCode())) {
                        payNowWeChat(code);
                    }
                } else {
                    String title;
                    // All four Alipay codes take this path: the payment is started first, then the
                    // dialog is shown, with ALIPAY_BANK getting its own title.
                    PayCtrl.payWithCallback(code, PayRecorder.getPaymentData(), new PayCtrl.PayCallback() {
                        @Override
                        public void onPayResult(int resultCode, Bundle extras) {
                            PayTypeListView.this.closeLoading(true);
                        }
                    });
                    title = ResourceLoader.getString("PayTypeListView.paytypeAliPay");
                    if(code.equals(PayChannel.ALIPAY_BANK.getCode())) {
                        title = ResourceLoader.getString("PayTypeListView.paytypeAliPayBank");
                    }

                    PayTypeListView.this.progressDialog = ProgressDialog.show(PayTypeListView.this.getContext(), title, ResourceLoader.getString("PayLoadingTip"));
                    PayTypeListView.this.progressDialog.setCancelable(true);
                }

                // -1 is the only value that suppresses the record; any other type is logged,
                // whichever branch ran.
                if(-1 != statType) {
                    PayStatistics.record("PayTypeListView", "choose_pay", "object_one=" + statType);
                }

            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LIST_HEIGHT, Gravity.TOP);
        params.topMargin = TOP_MARGIN;
        if(this.payTypes.length == 1) {
            // A single pay type is chosen right away unless the WeChat tip has to be shown.
            if(this.payTypes[0].equals(PayChannel.WECHAT.getCode()) && SystemUtils.needsWeChatTip()) {
                this.addView(this.listView, params);
            } else {
                if(this.container != null) {
                    // The container is hidden while the only channel starts, and the list itself
                    // is never added in this case.
                    this.container.setVisibility(INVISIBLE);
                }

                // Simulates a tap on row 0 through the same listener; the item id passed is 0, as
                // for every row.
                this.listView.performItemClick(this.listView.getChildAt(0), 0, this.listView.getAdapter().getItemId(0));
            }
        } else {
            this.addView(this.listView, params);
        }

    }

    @Override
    public void release() {
        // Later clicks then skip every step that adds views to the container.
        this.container = null;
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
        // Outside the NOW_WECHAT_SDK path, pausing also finishes the host Activity; in that path
        // only the dialog is closed.
        if(this.sdkMode) {
            this.closeLoading(false);
        } else {
            this.closeLoading(true);
        }

    }

    /**
     * Redraws the rows from labels, which change only in buildList.
     */
    public void refresh() {
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    class TypeAdapter extends BaseAdapter {
        TypeAdapter() {
        }

        @Override
        public int getCount() {
            return PayTypeListView.this.labels.size();
        }

        @Override
        public Object getItem(int position) {
            return PayTypeListView.this.labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = PayTypeListView.this.getContext();
            FrameLayout item;
            // A new row is a fixed-height frame holding a text view tagged "text" and a right
            // arrow; recycled rows are reused as they are.
            if(null == convertView) {
                item = new FrameLayout(context);
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PayTypeListView.ITEM_HEIGHT));
                TextView text = new TextView(context);
                text.setTag("text");
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.scale(30));
                LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                textParams.leftMargin = PayTypeListView.SIDE_MARGIN;
                item.addView(text, textParams);
                text.setTextColor(-10066330);
                ImageView arrow = new ImageView(context);
                LayoutParams arrowParams = new LayoutParams(ScreenHelper.scale(16), ScreenHelper.scale(28), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                arrowParams.rightMargin = textParams.leftMargin;
                arrow.setImageDrawable(DrawableLoader.load(PayTypeListView.this.getContext(), "cn.uc.paysdk.right_arrow.png", 0.0F));
                item.addView(arrow, arrowParams);
            } else {
                item = (FrameLayout)convertView;
            }

            // The tag finds the label in both new and recycled rows.
            TextView label = item.findViewWithTag("text");
            label.setText(PayTypeListView.this.labels.get(position));
            // The pp flavor overrides the label color on every bind; other flavors keep the color
            // set when the row was created.
            if(SdkConfig.flavor.equalsIgnoreCase("pp")) {
                label.setTextColor(-14498683);
            }

            return item;
        }
    }
}
