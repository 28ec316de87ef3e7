/*
 * Tests the wallet channels picked from the pay screen. offer sets a one-category pay config with
 * the given pay types, install and installWeChatPlugin register packages and the plugin's bound
 * service, and payWith inits, opens the screen and taps a row. A created order closes the screen,
 * lands in the long-poll queue and sends no callback to the game. A refused order, an unpaid
 * result or a failed plugin bind leaves the queue empty and sends the game an error. The WeChat
 * paths also check the version gate at SystemUtils.MIN_WECHAT_PAY_VERSION_CODE.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.uc.paysdk.core.payorder.result.PendingOrderQueues;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.payorder.store.StoredOrder;
import cn.uc.paysdk.core.ui.view.PayTipView;
import cn.uc.paysdk.core.utils.SystemUtils;
import cn.uc.paysdk.face.SDKActivity;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.stubs.WechatPluginService;

import com.ipaynow.plugin.api.IpaynowPlugin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Alipay / bank card, WeChat and IPayNow payments, chosen from the pay screen's list. */
public class WalletPayTest extends PaySdkTestBase {
    private static final String PLUGIN = "cn.uc.paysdk.security.plugin.jy";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notPaid() {
        // The plugin stubs keep static paid flags, so every test starts unpaid and only the WeChat
        // and IPayNow helpers change them.
        WechatPluginService.setPaid(false);
        IpaynowPlugin.setPaid(false);
    }

    private void offer(String... rows) {
        // Builds a single category "all" whose values [0] match any amount. For example,
        // offer("207", "800") lists pay types 207 and then 800.
        server.setPayConfig("[{\"pay_ctg\":[\"all\"],\"pay_ctg_list\":{\"all\":{\"name\":\"all\",\"values\":[0],"
                + "\"pay_type_list\":[\"" + String.join("\",\"", rows) + "\"]}}}]");
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // The shadow package manager then reports this package as installed with this versionCode,
        // which the SDK compares against its minimum.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void installWeChatPlugin() {
        install(PLUGIN, 1);
        // The resolve info makes this plugin-scoped bind Intent resolvable, and the shadow
        // application returns a WechatPluginService when it is bound.
        Intent bind = new Intent("cn.uc.paysdk.security.plugin.wechat.bindParcelableMsgService").setPackage(PLUGIN);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = PLUGIN;
        service.serviceInfo.name = PLUGIN + ".WechatService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PLUGIN, service.serviceInfo.name), new WechatPluginService(app));
    }

    /**
     * Depth-first search from any view that returns the first ListView, or null when there is
     * none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the pay screen after init and taps the row as the user does. */
    private SDKActivity payWith(int row) {
        init();
        SDKActivity screen = openPayScreen(payParams("6"));
        ListView rows = list(screen.getWindow().getDecorView());
        // Rows are tapped by position only; a null view is enough for the list's click handling.
        rows.performItemClick(null, row, 0);
        return screen;
    }

    private static boolean queued(String tradeId) {
        // "Queued" means exactly one long-poll entry, keyed by this trade id.
        return PendingOrderQueues.longPollOrders.size() == 1 && PendingOrderQueues.longPollOrders.get(0).containsKey(tradeId);
    }

    @Test
    public void bankCardRowCreatesTheOrderAndOpensTheCashier() {
        offer("207", "800");
        SDKActivity screen = payWith(1);
        await(() -> screen.isFinishing());
        String tradeId = server.lastTradeId();
        // The create request is at index 1 because the pay auth request comes first, as the
        // too-old WeChat test's request list shows.
        assertEquals("cn.uc.paysdk.bank.order.create", server.services().get(1));
        assertTrue(queued(tradeId));
        boolean stored = false;
        for (StoredOrder order : OrderStore.getHistoryOrders()) {
            // The |= keeps the flag true once any stored order matches the trade id.
            stored |= order.tradeId.equals(tradeId);
        }
        assertTrue(stored);
        Intent cashier = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cashier.getAction());
        // The cashier URL is the server address plus /cashier, with the trade id as its query.
        assertEquals(System.getProperty("paysdk.server") + "/cashier?trade_id=" + tradeId, cashier.getDataString());
        // Creating the order and opening the cashier produces no listener callback.
        assertEquals(0, payListener.count());
    }

    @Test
    public void aRefusedAlipayOrderTellsTheGameOfTheFailure() {
        offer("207", "800");
        server.refuse("cn.uc.paysdk.alipay.order.create");
        SDKActivity screen = payWith(0);
        await(() -> payListener.count() > 0 && screen.isFinishing());
        // The refused create reaches the game as error code 6030, and no cashier is opened.
        assertEquals(6030, payListener.errors.get(0).getCode());
        assertTrue(PendingOrderQueues.longPollOrders.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void payWeChat(boolean paid) {
        // WeChat is installed at exactly the minimum version so the version check passes; the tip
        // test uses one below it.
        install("com.tencent.mm", SystemUtils.MIN_WECHAT_PAY_VERSION_CODE);
        installWeChatPlugin();
        WechatPluginService.setPaid(paid);
        offer("207", "208");
        SDKActivity screen = payWith(1);
        await(() -> screen.isFinishing());
        // WeChat orders and IPayNow orders both go through the WeChat create service; pay_type 208
        // or 209 tells them apart.
        assertEquals("208", server.lastRequest("cn.uc.paysdk.wechat.order.create").optString("pay_type"));
    }

    @Test
    public void weChatPaidThroughThePluginIsQueuedForPolling() {
        payWeChat(true);
        assertTrue(queued(server.lastTradeId()));
        assertEquals(0, payListener.count());
    }

    @Test
    public void weChatNotPaidTellsTheGameOfTheFailure() {
        payWeChat(false);
        assertEquals(6022, payListener.errors.get(0).getCode());
        assertTrue(PendingOrderQueues.longPollOrders.isEmpty());
    }

    @Test
    public void weChatPayRequestThatCannotBeSentTellsTheGameOfTheFailure() {
        // With bindService throwing, the pay request cannot reach the plugin. The test also checks
        // that no broadcast receiver is left registered.
        shadowOf(app).setThrowInBindService(new SecurityException("plugin service not exported"));
        payWeChat(false);
        assertEquals(6022, payListener.errors.get(0).getCode());
        assertTrue(PendingOrderQueues.longPollOrders.isEmpty());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void weChatTooOldShowsTheTipAndWithoutThePluginTheToast() {
        install("com.tencent.mm", SystemUtils.MIN_WECHAT_PAY_VERSION_CODE - 1);
        offer("207", "208");
        SDKActivity screen = payWith(1);
        // Two parents up from the ListView is the container, which then holds the tip view at
        // index 3.
        ViewGroup container = (ViewGroup) list(screen.getWindow().getDecorView()).getParent().getParent();
        assertTrue(container.getChildAt(3) instanceof PayTipView);
        // After the upgrade, the second tap passes the version check but finds no plugin. It shows
        // the toast and closes the screen, with only the auth request sent to the server.
        install("com.tencent.mm", SystemUtils.MIN_WECHAT_PAY_VERSION_CODE);
        list(container).performItemClick(null, 1, 0);
        assertEquals(ResourceLoader.getString("CanNotFindWeiXinPayPluginTip"), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("[cn.uc.paysdk.pay.auth]", server.services().toString());
    }

    private void payNow(boolean paid) {
        install("com.tencent.mm", SystemUtils.MIN_WECHAT_PAY_VERSION_CODE);
        IpaynowPlugin.setPaid(paid);
        offer("207", "209");
        SDKActivity screen = payWith(1);
        await(() -> screen.isFinishing());
        // IPayNow orders are created through the WeChat service with pay_type 209.
        assertEquals("209", server.lastRequest("cn.uc.paysdk.wechat.order.create").optString("pay_type"));
    }

    @Test
    public void iPayNowPaidIsQueuedForPolling() {
        payNow(true);
        assertTrue(queued(server.lastTradeId()));
        assertEquals(0, payListener.count());
    }

    @Test
    public void iPayNowNotPaidTellsTheGameOfTheFailure() {
        payNow(false);
        assertEquals(6022, payListener.errors.get(0).getCode());
        assertFalse(queued(server.lastTradeId()));
    }
}
