/*
 * Checks four things. Pay opens SDKActivity with channel rows filtered by amount, config and
 * device. An auth failure at init shows a failure screen until a later Pay can authorize.
 * Lifecycle events close the screen and tear it down. ActivityCallbackCtrl callbacks run when the
 * screen is destroyed. Each test drives the SDK through PaySdkTestBase and reads the screen back
 * as one string of visible texts and image markers, so the assertions pin down the exact order of
 * views in the hierarchy.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.paysdk.core.pay.ActivityCallbackCtrl;
import cn.uc.paysdk.core.pay.WorkTypes;
import cn.uc.paysdk.core.ui.PayRecorder;
import cn.uc.paysdk.core.ui.view.WebContainer;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;
import cn.uc.paysdk.face.SDKCore;
import cn.uc.paysdk.lib.common.GlobalVars;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A Pay request opens the pay screen with the channels for its amount. */
public class PayScreenTest extends PaySdkTestBase {
    /** "b" doesn't match 6; in "a" 201 isn't offered, WeChat isn't installed, 306 ends the category; "c" matches all. */
    private static final String PAY_CONFIG = "[{\"pay_ctg\":[\"b\",\"a\",\"c\"],\"pay_ctg_list\":{"
            + "\"b\":{\"name\":\"b\",\"values\":[30],\"pay_type_list\":[\"800\",\"207\"]},"
            + "\"a\":{\"name\":\"a\",\"values\":[6],\"pay_type_list\":[\"201\",\"208\",\"207\",\"306\",\"800\"]},"
            + "\"c\":{\"name\":\"c\",\"values\":[0],\"pay_type_list\":[\"800\"]}}}]";

    /** The pay screen as the user sees it: shown texts, and "<img>" for each shown image that has a picture. */
    private static String screen(Activity activity) {
        // Views are visited depth-first in child order, so the string lists texts in hierarchy
        // order.
        List<String> seen = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), seen);
        return seen.toString();
    }

    private static void collect(View view, List<String> seen) {
        // A hidden view ends the walk for its whole subtree, so invisible panels and rows drop out
        // of the string.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            seen.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView) {
            seen.add(((ImageView) view).getDrawable() != null ? "<img>" : "<none>");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), seen);
            }
        }
    }

    private static ViewGroup root(Activity screen) {
        // The first child of the content frame is the root view the SDK placed there; its own
        // first child is expected to be the WebContainer.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void payOpensThePayScreenWithTheChannelsForTheAmount() {
        // A ready SIM is set before init and Pay, so the SDK sees it when it builds the rows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        server.setPayConfig(PAY_CONFIG);
        init();
        SDKActivity screen = openPayScreen(payParams("6"));

        Intent intent = screen.getIntent();
        assertEquals(SDKActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The Pay request's Intent carries work type 0 in its "data" bundle; the startForResult
        // test below uses 7 instead.
        assertEquals(0, intent.getBundleExtra("data").getInt("activity_work_type"));
        // The cp_order_id from payParams ends up as the recorded session token.
        assertEquals("cp-1", PayRecorder.getPaymentData().getSessionToken());
        assertTrue(root(screen).getChildAt(0) instanceof WebContainer);
        assertEquals("[支付中心, 客服：400-000-0000, 关闭, 请选择支付方式, 支付宝支付, <img>, 话费支付, <img>, 银行卡支付, <img>]",
                screen(screen));
        assertTrue(payListener.errors.isEmpty());
    }

    @Test
    public void withoutAuthTheScreenShowsFailureUntilAuthWorksAtPay() throws Exception {
        server.stop();
        init();
        // With the server down, init leaves authState at 2. Once a Pay authorizes successfully, it
        // is 3.
        assertEquals(2, GlobalVars.authState);
        SDKActivity screen = openPayScreen(payParams("6"));
        assertEquals("[支付中心, 关闭, <img>, 支付失败, 返回游戏]", screen(screen));

        // the pay center is back: Pay authorizes again and offers the channels
        System.setProperty("paysdk.server", server.start());
        screen = openPayScreen(payParams("6"));
        assertEquals(3, GlobalVars.authState);
        assertEquals("[支付中心, 客服：400-000-0000, 关闭, 请选择支付方式, 银行卡支付, <img>, 话费支付, <img>]",
                screen(screen));
    }

    @Test
    public void backPauseDestroyAndRecreationGoThroughTheActivityListener() {
        init();
        // after resume the list is no longer busy: back closes the screen
        SDKActivity first = openPayScreen(payParams("6"));
        // onKeyDown returning true shows the SDK consumed back, and isFinishing shows that back
        // closed the screen.
        assertTrue(first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(first.isFinishing());

        // The Intent is taken by hand instead of through openPayScreen so the ActivityController
        // stays available for pause, save and destroy.
        SDKCore.invoke(Commands.Pay, payParams("6"), activity, payListener);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SDKActivity> controller = Robolectric.buildActivity(SDKActivity.class, intent).setup();
        ViewGroup root = root(controller.get());
        // leaving for another app closes the list; destroying the activity takes the screen down
        controller.pause();
        assertTrue(controller.get().isFinishing());
        // After pause the root still holds its one child; only destroy empties it.
        assertEquals(1, root.getChildCount());
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).stop().destroy();
        assertEquals(0, root.getChildCount());

        // recreated by the system: the state comes back, the screen closes without being built
        GlobalVars.initialized = false;
        GlobalVars.authState = 0;
        SDKActivity recreated = Robolectric.buildActivity(SDKActivity.class, intent).setup(saved).get();
        assertTrue(GlobalVars.initialized);
        assertEquals(3, GlobalVars.authState);
        // A restored activity finishes at once and leaves the content frame empty instead of
        // rebuilding the pay screen.
        assertTrue(recreated.isFinishing());
        assertNull(((ViewGroup) recreated.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void startForResultRunsItsCallbackWhenTheScreenClosesAndTheIdCanBeUsedAgainFromIt() {
        List<Bundle> results = new ArrayList<>();
        // The callback issues a second request with the same id 7 while the first result is being
        // delivered, which checks that the id can be used again at that point.
        ActivityCallbackCtrl.startForResult(7, new Bundle(), data -> {
            results.add(data);
            ActivityCallbackCtrl.startForResult(7, new Bundle(), results::add);
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(SDKActivity.class, intent).setup().destroy();
        // The bundle given to the callback carries the request's id under WorkTypes.WORK_TYPE_KEY.
        assertEquals(7, results.get(0).getInt(WorkTypes.WORK_TYPE_KEY));

        // the request made from the callback opened its own screen, whose closing runs its callback
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(SDKActivity.class, intent).setup().destroy();
        assertEquals(2, results.size());
    }
}
