/*
 * Runs one whole payment as a console program. main stores the amount in a system property and
 * runs playTheGame through JUnit. playTheGame inits the SDK, starts its service, opens the pay
 * screen, taps the first row and follows the cashier Intent that results. It then drives the main
 * looper until the PayCenterServer receives an order query for that trade id, prints what the init
 * and pay listeners received, and exits the SDK. The setup and teardown in PaySdkTestBase run
 * around it, so each run gets a fresh server and reset SDK state.
 */
package cn.uc.paysdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;
import cn.uc.paysdk.face.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKError;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;

/**
 * Example (not a test): plays the game's part against the stand-in pay center under Robolectric.
 * Argument: the amount (default 6). It taps the pay screen's first row.
 */
public class PayExample extends PaySdkTestBase {

    public static void main(String[] args) {
        // The amount travels as a system property because JUnitCore builds the test instance
        // itself. With no argument the amount is "6".
        System.setProperty("example.amount", args.length > 0 ? args[0] : "6");
        Result result = JUnitCore.runClasses(PayExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status follows the JUnit result: 0 when every test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void playTheGame() throws InterruptedException {
        init();
        print("init", initListener);
        SDKCore.invoke(Commands.StartService, null, activity, null);

        SDKActivity screen = openPayScreen(payParams(System.getProperty("example.amount")));
        // findList returns null when the content view holds no ListView, so the row loop and the
        // tap both check for null.
        ListView list = findList(screen.findViewById(android.R.id.content));
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("pay screen row " + i + ": " + list.getAdapter().getItem(i));
        }
        if (list != null) {
            // Clicking position 0 with a null view selects the first listed channel, as a user tap
            // would.
            list.performItemClick(null, 0, 0);
        }
        // The user pays on the cashier page, outside the SDK; the stand-in pay center keeps the order unpaid.
        Intent[] cashier = new Intent[1];
        // The lambda writes into a one-element array because it can only capture effectively final
        // locals. await returns only after an activity start is seen, so cashier[0] is non-null
        // after it.
        await(() -> (cashier[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        System.out.println("cashier page opened: " + cashier[0].getDataString());
        // The trade_id taken from the cashier URL is the value that queried() later compares
        // against.
        String tradeId = cashier[0].getData().getQueryParameter("trade_id");
        // Let the order service run, at most 30 s of looper time, until the pay center was asked for the order.
        for (int i = 0; i < 60 && !queried(tradeId); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        print("pay", payListener);
        // A count of zero means the pay listener received nothing, which is what happens while the
        // order stays unpaid.
        if (payListener.count() == 0) {
            System.out.println("order " + tradeId + (queried(tradeId) ? " queried:" : " not queried yet:")
                    + " still pending (not paid) at the pay center");
        }
        SDKCore.invoke(Commands.ExitSdk, null, activity, null);
        System.out.println("requests to the pay center: " + server.services());
    }

    private boolean queried(String tradeId) {
        JSONObject query = server.lastRequest("cn.uc.paysdk.order.query");
        // Only the latest query request is checked, so a later query for another trade id makes
        // this false.
        return query != null && tradeId.equals(query.optString("trade_id"));
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null if there is
     * none.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                ListView list = findList((ViewGroup) group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void print(String what, Listener listener) {
        for (Response response : listener.successes) {
            System.out.println(what + " listener: success, type " + response.getType()
                    + (response.getData() != null ? ", data " + response.getData() : ""));
        }
        for (SDKError error : listener.errors) {
            System.out.println(what + " listener: error " + error.getCode() + " " + error.getMessage());
        }
    }
}
