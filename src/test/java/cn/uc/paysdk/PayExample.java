package cn.uc.paysdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;
import cn.uc.paysdk.face.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKError;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start's example (not a test): plays the game's part against the stand-in pay center under Robolectric.
 * Argument: the amount (default 6). It taps the pay screen's first row.
 */
public class PayExample extends PaySdkTestBase {

    public static void main(String[] args) {
        System.setProperty("example.amount", args.length > 0 ? args[0] : "6");
        Result result = JUnitCore.runClasses(PayExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void playTheGame() throws InterruptedException {
        init();
        print("init", initListener);
        SDKCore.invoke(Commands.StartService, null, activity, null);

        SDKActivity screen = openPayScreen(payParams(System.getProperty("example.amount")));
        ListView list = findList((ViewGroup) screen.findViewById(android.R.id.content));
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("pay screen row " + i + ": " + list.getAdapter().getItem(i));
        }
        if (list != null) {
            list.performItemClick(null, 0, 0);
        }
        // The stand-in plays the user paying at the cashier; the order service then finds the order paid.
        await(() -> server.lastTradeId() != null);
        server.setOrderStatus(server.lastTradeId(), "00");
        for (int i = 0; i < 200 && payListener.count() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        print("pay", payListener);
        SDKCore.invoke(Commands.ExitSdk, null, activity, null);
        System.out.println("requests to the pay center: " + server.services());
    }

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
