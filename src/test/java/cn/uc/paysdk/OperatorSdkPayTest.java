/*
 * Tests pay through operator SDKs on a SELF channel. Each test sets the SIM operator and the
 * server's pay config, runs init, and then pays with a pay code. It checks the listener result,
 * the single row in t_OperatorSyncOrder and the order history. The operator SDK classes are driven
 * by static setPaid flags, which are reset before every test so no test's outcome carries into the
 * next.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.egame.terminal.paysdk.EgamePay;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.payorder.store.StoredOrder;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;
import cn.uc.paysdk.face.SDKCore;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.database.DaoFactory;
import com.unicom.dcLoader.Utils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Operator SDK pay (channel SELF with a pay code) through the Telecom and Unicom SDK stand-ins. */
public class OperatorSdkPayTest extends PaySdkTestBase {

    @Before
    public void selfChannel() {
        EgamePay.setPaid(false);
        Utils.setPaid(false);
        // With operator channel 9001, init picks SELF when the SIM's operator has an SDK handler;
        // the last test shows it falling back to OTHER otherwise.
        server.setOperChannel("9001");
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    private void initWithSim(String operator, String payTypes) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
        // Builds one pay category, all, holding the given pay type codes. payTypes is inserted as
        // raw JSON, so each code must already be quoted, as in "307" or "800","306".
        server.setPayConfig("[{\"pay_ctg\":[\"all\"],\"pay_ctg_list\":{\"all\":{\"name\":\"all\",\"values\":[0],"
                + "\"pay_type_list\":[" + payTypes + "]}}}]");
        init();
        assertEquals(1, initListener.successes.size());
    }

    private Bundle operatorPayParams() {
        Bundle params = payParams("6");
        // The pay code is what the operator SDK receives, and it ends up in the bill_code column.
        params.putString("pay_code", "PC01");
        return params;
    }

    /** The one t_OperatorSyncOrder row: bill_code, oper, prd_name, order_amt, pay_result, trade_id. */
    private String[] operatorOrder() {
        // Asserts there is exactly one row, then returns the six columns as strings in query
        // order; the INTEGER pay_result comes back as text, so 1 reads as "1".
        Cursor c = DaoFactory.getOrderDB().getDatabase(0).rawQuery(
                "select bill_code, oper, prd_name, order_amt, pay_result, trade_id from t_OperatorSyncOrder", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String[] row = new String[6];
        for (int i = 0; i < row.length; i++) {
            row[i] = c.getString(i);
        }
        c.close();
        return row;
    }

    private boolean inOrderStore(String tradeId) {
        for (StoredOrder order : OrderStore.getHistoryOrders()) {
            if (order.tradeId.equals(tradeId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void telecomSinglePayCodeChannelPaysThroughTheSdkAndTellsTheGame() throws Exception {
        initWithSim("46003", "\"307\"");
        assertEquals("SELF", GlobalVars.channelType);
        EgamePay.setPaid(true);
        SDKCore.invoke(Commands.Pay, operatorPayParams(), activity, payListener);
        await(() -> payListener.count() > 0);
        assertTrue(payListener.errors.isEmpty());
        assertEquals(101, payListener.successes.get(0).getType());
        String[] order = operatorOrder();
        // The first five columns are bill code PC01, operator CT, product gold, amount 6 from
        // payParams("6"), and pay_result 1 for a paid attempt.
        assertEquals("[PC01, CT, gold, 6, 1]", Arrays.toString(Arrays.copyOf(order, 5)));
        // The trade id stored in the row is the order_id the game sees in the result JSON.
        assertEquals(order[5], new JSONObject(payListener.successes.get(0).getData()).getString("order_id"));
        assertTrue(inOrderStore(order[5]));
        // The operator SDK route makes no server call beyond the auth request made during init.
        assertEquals("[cn.uc.paysdk.pay.auth]", server.services().toString());
    }

    @Test
    public void unicomListRowResumesTheOperatorPayAndAnUnpaidSdkReportsFailure() {
        initWithSim("46001", "\"800\",\"306\"");
        SDKActivity screen = openPayScreen(operatorPayParams());
        ListView list = findList(screen.getWindow().getDecorView());
        // Clicks position 1, the second row, of the first ListView found in the screen, which
        // resumes the operator pay for the chosen type.
        list.performItemClick(list.getChildAt(1), 1, 1);
        await(() -> payListener.count() > 0);
        assertTrue(payListener.successes.isEmpty());
        // The @Before reset leaves the SDK unpaid, so the game gets error 6022, and the message
        // names the pay code.
        assertEquals(6022, payListener.errors.get(0).getCode());
        assertTrue(payListener.errors.get(0).getMessage().contains("PC01"));
        String[] order = operatorOrder();
        // The row is still written, with operator CU and pay_result 0 for the unpaid attempt.
        assertEquals("[PC01, CU, gold, 6, 0]", Arrays.toString(Arrays.copyOf(order, 5)));
        assertTrue(inOrderStore(order[5]));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMissingProductNameIsReportedToTheGameWithoutCallingTheSdk() {
        initWithSim("46003", "\"307\"");
        EgamePay.setPaid(true);
        Bundle params = operatorPayParams();
        params.remove("product_name");
        SDKCore.invoke(Commands.Pay, params, activity, payListener);
        await(() -> payListener.count() > 0);
        assertEquals(6014, payListener.errors.get(0).getCode());
        assertTrue(payListener.successes.isEmpty());
        Cursor c = DaoFactory.getOrderDB().getDatabase(0).rawQuery("select * from t_OperatorSyncOrder", null);
        // The check fails before the SDK is called, so no operator row exists.
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void chinaMobileHasNoSdkHandlerSoInitFallsBackToOther() {
        // With this SIM operator no SDK handler exists, so init still succeeds but with channel
        // type OTHER and SMS support off.
        initWithSim("46000", "\"305\"");
        assertEquals("OTHER", GlobalVars.channelType);
        assertFalse(GlobalVars.operatorSmsSupported);
        assertTrue(GlobalVars.initialized);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
