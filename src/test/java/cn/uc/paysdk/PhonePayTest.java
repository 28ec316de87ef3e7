/*
 * Tests phone-bill payment. submitPhone opens the pay screen, taps the second channel row, types a
 * number into PayFormView and submits it, which leads to a phone order create request. In SMS mode
 * the SDK then sends the order SMS itself. In the default code mode an SmsView appears, where the
 * user requests and confirms a verification code. Both successful paths queue the order for short
 * polling and show the progress title. A rejected number sends no request, while a wrong code or a
 * refused create ends at the failure title.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.uc.paysdk.core.payorder.result.PendingOrderQueues;
import cn.uc.paysdk.core.ui.view.PayFormView;
import cn.uc.paysdk.core.ui.view.PayTypeListView;
import cn.uc.paysdk.core.ui.view.SmsView;
import cn.uc.paysdk.core.ui.view.WebContainer;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Operator phone / SMS pay through the pay screen's phone form (channel OTHER, Unicom SIM). */
public class PhonePayTest extends PaySdkTestBase {
    private static final String CREATE = "cn.uc.paysdk.phone.order.create";
    private static final String UNICOM_PHONE = "13012345678";
    private WebContainer container;

    @Before
    public void unicomSim() {
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        // The operator set here is the value the create request must carry.
        shadowOf(tm).setSimOperator("46001");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // Clears earlier sent messages so getLastSentTextMessageParams sees only this test's SMS.
        ShadowSmsManager.reset();
    }

    /** Opens the pay screen, taps the operator row and submits the phone number in the form. */
    private PayFormView submitPhone(String phone) {
        ViewGroup root = openPayScreen(payParams("6")).findViewById(android.R.id.content);
        container = (WebContainer) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // Child 2 of the container is the channel list view, and its child 2 is the ListView
        // itself.
        ListView list = (ListView) ((PayTypeListView) container.getChildAt(2)).getChildAt(2);
        // Exactly two rows are expected, with the phone row at position 1.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Child 3 of the container is the phone form: its child 1 is the number field and its
        // child 2 is the submit button.
        PayFormView form = (PayFormView) container.getChildAt(3);
        ((EditText) form.getChildAt(1)).setText(phone);
        form.getChildAt(2).performClick();
        return form;
    }

    private SmsView codeStep() {
        submitPhone(UNICOM_PHONE);
        // Six children mean the code step was added at index 5, after the result view at index 4.
        await(() -> container.getChildCount() == 6);
        return (SmsView) container.getChildAt(5);
    }

    private void confirmCode(SmsView sms, String code) {
        ((EditText) sms.getChildAt(0)).setText(code);
        // In SmsView, child 0 is the code field, child 1 the request-code button and child 2 the
        // confirm button.
        sms.getChildAt(2).performClick();
    }

    private String resultTitle() {
        // Child 4 of the container is the result view, and its second child holds the title text.
        return ((TextView) ((ViewGroup) container.getChildAt(4)).getChildAt(1)).getText().toString();
    }

    @Test
    public void smsModeSendsTheOrderSmsAndQueuesTheOrder() {
        server.setPhonePayMode("SMS");
        init();
        submitPhone(UNICOM_PHONE);
        await(() -> !PendingOrderQueues.shortPollOrders.isEmpty());
        String tradeId = server.lastTradeId();
        assertEquals("46001", server.lastRequest(CREATE).optString("operator"));
        assertEquals(UNICOM_PHONE, server.lastRequest(CREATE).optString("phone"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS goes to "1066" followed by the game id, so game 1001 gives 10661001, and its
        // text is "PAY" followed by the trade id.
        assertEquals("1066" + GAME_ID, sms.getDestinationAddress());
        assertEquals("PAY" + tradeId, sms.getText());
        // Each queue entry is a map keyed by trade id.
        assertTrue(PendingOrderQueues.shortPollOrders.get(0).containsKey(tradeId));
        assertEquals(View.VISIBLE, container.getChildAt(4).getVisibility());
        assertEquals(ResourceLoader.getString("PayProResultView.payProgress"), resultTitle());

        // The next phone form is pre-filled with the last number.
        ViewGroup root = openPayScreen(payParams("6")).findViewById(android.R.id.content);
        WebContainer next = (WebContainer) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        ListView list = (ListView) ((PayTypeListView) next.getChildAt(2)).getChildAt(2);
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(UNICOM_PHONE, ((EditText) ((PayFormView) next.getChildAt(3)).getChildAt(1)).getText().toString());
    }

    @Test
    public void yzmModeConfirmsTheIssuedCodeAndQueuesTheOrder() {
        init();
        SmsView sms = codeStep();
        String tradeId = server.lastTradeId();
        // In code mode the result view stays invisible while the code step is shown.
        assertEquals(View.INVISIBLE, container.getChildAt(4).getVisibility());

        sms.getChildAt(1).performClick();
        await(() -> server.services().contains("cn.uc.paysdk.code.get"));
        await(() -> ResourceLoader.getString("SmsView.codeSent").equals(ShadowToast.getTextOfLatestToast()));

        // A code the SDK rejects, here "12345", produces the codeError toast and sends no verify
        // request.
        confirmCode(sms, "12345");
        assertEquals(ResourceLoader.getString("SmsView.codeError"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.services().contains("cn.uc.paysdk.code.verify"));

        confirmCode(sms, server.issuedCode(tradeId));
        await(() -> !PendingOrderQueues.shortPollOrders.isEmpty());
        assertEquals(server.issuedCode(tradeId), server.lastRequest("cn.uc.paysdk.code.verify").optString("verify_code"));
        assertTrue(PendingOrderQueues.shortPollOrders.get(0).containsKey(tradeId));
        assertEquals(ResourceLoader.getString("PayProResultView.payProgress"), resultTitle());
    }

    @Test
    public void yzmModeShowsFailureForAWrongCode() {
        init();
        SmsView sms = codeStep();
        String issued = server.issuedCode(server.lastTradeId());
        // Only the first digit changes: 1 becomes 2 and any other digit becomes 1. The length
        // stays the same but the code no longer matches; for example, 123456 becomes 223456.
        confirmCode(sms, (issued.charAt(0) == '1' ? "2" : "1") + issued.substring(1));
        String fail = ResourceLoader.getString("PayProResultView.payFail");
        await(() -> fail.equals(resultTitle()));
        assertEquals(View.VISIBLE, container.getChildAt(4).getVisibility());
        assertTrue(PendingOrderQueues.shortPollOrders.isEmpty());
    }

    @Test
    public void aNumberOutsideTheOperatorsRegexIsRefusedWithoutARequest() {
        init();
        // This number fails the operator's pattern, so the form stays up and no create request is
        // sent.
        PayFormView form = submitPhone("13800000000");
        assertEquals(ResourceLoader.getString("PayFormView.phoneError"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.getVisibility());
        assertFalse(server.services().contains(CREATE));
    }

    @Test
    public void aRefusedCreateShowsFailureAndTellsTheGame() {
        server.refuse(CREATE);
        init();
        submitPhone(UNICOM_PHONE);
        await(() -> payListener.count() > 0);
        // A refused create reaches the game as exactly one error.
        assertEquals(1, payListener.errors.size());
        assertEquals(ResourceLoader.getString("PayProResultView.payFail"), resultTitle());
    }
}
