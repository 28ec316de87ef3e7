/*
 * Before each test this base starts a PayCenterServer and publishes its address in the
 * paysdk.server property. It also clears every static the SDK keeps between calls and registers a
 * plain host activity. Subclasses call init and openPayScreen, which invoke SDKCore as a game
 * would and pump the main looper through await until the listeners or the shadow application show
 * the result. After each test the service is marked stopped and the server is shut down.
 */
package cn.uc.paysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.channel.config.ChannelConfigManager;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.core.payorder.result.PendingOrderQueues;
import cn.uc.paysdk.core.transaction.ActiveHandlers;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;
import cn.uc.paysdk.face.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.utils.ActivityUtils;
import cn.uc.paysdk.stubs.PayCenterServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in pay center, resets the SDK's static state and plays the game's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class PaySdkTestBase {
    /**
     * One game id is shared by the init params, the server and assertions such as the SMS
     * destination number.
     */
    protected static final String GAME_ID = "1001";
    protected PayCenterServer server;
    protected Activity activity;
    protected final Listener initListener = new Listener();
    protected final Listener payListener = new Listener();

    /** Records what the SDK tells the game. */
    public static class Listener implements SDKCallbackListener {
        /**
         * Copy-on-write lists let the test thread read them while callbacks add to them from other
         * threads.
         */
        public final List<Response> successes = new CopyOnWriteArrayList<>();
        public final List<SDKError> errors = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccessful(int code, Response response) {
            successes.add(response);
        }

        @Override
        public void onErrorResponse(SDKError error) {
            errors.add(error);
        }

        /**
         * Counts callbacks of both kinds; tests wait on count() > 0 when either outcome ends the
         * step.
         */
        public int count() {
            return successes.size() + errors.size();
        }
    }

    @Before
    public void startPayCenter() throws Exception {
        server = new PayCenterServer(GAME_ID);
        // The SDK finds the server through this property, so the property must be set before init.
        System.setProperty("paysdk.server", server.start());
        // Statics survive between tests in the same JVM. Without these resets, an earlier test's
        // auth state, poll queues, handlers or listener would carry into the next test.
        PayCtrl.exit();
        GlobalVars.initialized = false;
        GlobalVars.authState = 0;
        GlobalVars.channelType = "OTHER";
        ChannelConfigManager.authResponse = null;
        PendingOrderQueues.longPollOrders.clear();
        PendingOrderQueues.shortPollOrders.clear();
        ActiveHandlers.handlers.clear();
        ActivityUtils.setServiceStopped(null, true);
        UCCallbackListenersSets.setPayListener(null);
        // setup() takes the activity through create, start and resume, so it can act as the host
        // that the SDK starts screens from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKCore.register(activity);
    }

    @After
    public void stopPayCenter() {
        ActivityUtils.setServiceStopped(null, true);
        server.stop();
        System.clearProperty("paysdk.server");
    }

    protected Bundle initParams(String gameId) {
        Bundle params = new Bundle();
        params.putString("game_id", gameId);
        // The game keys come from the same server instance that will check the signatures and sign
        // the replies.
        params.putString("private_key", server.gamePrivateKey());
        params.putString("public_key", server.serverPublicKey());
        params.putString("channel_id", "9001");
        params.putString("user_id", "u1");
        return params;
    }

    /** Inits the SDK as the game does and waits for the init listener. */
    protected void init() {
        SDKCore.invoke(Commands.InitSdk, initParams(GAME_ID), activity, initListener);
        // init returns only after the init listener has received a success or an error, or await
        // has timed out.
        await(() -> initListener.count() > 0);
    }

    protected Bundle payParams(String amount) {
        Bundle params = new Bundle();
        params.putString("app_name", "game");
        params.putString("cp_order_id", "cp-1");
        params.putString("order_amount", amount);
        params.putString("product_name", "gold");
        params.putString("attach_info", "attach");
        params.putString("notify_url", "http://cp.example/notify");
        return params;
    }

    /** Pays as the game does and builds the pay screen from the host callback's Intent. */
    protected SDKActivity openPayScreen(Bundle payParams) {
        SDKCore.invoke(Commands.Pay, payParams, activity, payListener);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Robolectric only records started activities, so the Intent is captured here and the
        // SDKActivity is built from it by hand.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(SDKActivity.class, started[0]).setup().get();
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    protected static void await(BooleanSupplier condition) {
        // The deadline is ten seconds of wall time; after that the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs whatever background threads posted to the main looper, and the short
            // sleep gives them time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted in the same round in which the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
