/*
 * Checks init and exit against the test server. A successful init sets the global flags and makes
 * one auth request. A missing game id fails before any request, and a wrong one fails with auth
 * state 2. After exit, a pay call fails synchronously.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.paysdk.core.channel.config.ChannelConfigManager;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKCore;
import cn.uc.paysdk.lib.common.GlobalVars;

import android.os.Bundle;

import org.junit.Test;

/** Init, and exit. */
public class InitSdkTest extends PaySdkTestBase {

    @Test
    public void initAuthorizesAtThePayCenterAndReportsSuccess() {
        server.setOperChannel("9001");
        init();
        assertEquals(1, initListener.successes.size());
        assertEquals(100, initListener.successes.get(0).getType());
        assertTrue(GlobalVars.initialized);
        assertEquals(3, GlobalVars.authState);
        assertEquals("SELF", GlobalVars.channelType);
        // Only one request, to the auth service, is made during a successful init.
        assertEquals("[cn.uc.paysdk.pay.auth]", server.services().toString());
        assertEquals(6, ChannelConfigManager.getInstance().getPayCategories().get(0).getPayTypeList().size());
    }

    @Test
    public void initWithoutGameIdIsRefusedBeforeAnyRequest() {
        Bundle params = initParams(GAME_ID);
        params.remove("game_id");
        SDKCore.invoke(Commands.InitSdk, params, activity, initListener);
        // InitSdk runs on a pool thread, so the test waits for the listener instead of checking
        // right after invoke.
        await(() -> initListener.count() > 0);
        assertEquals(6023, initListener.errors.get(0).getCode());
        assertTrue(initListener.errors.get(0).getMessage().contains("game_id"));
        // The parameter check rejects the call before any request reaches the server.
        assertTrue(server.services().isEmpty());
    }

    @Test
    public void initWithAWrongGameIdFails() {
        SDKCore.invoke(Commands.InitSdk, initParams("9999"), activity, initListener);
        await(() -> initListener.count() > 0);
        assertEquals(1, initListener.errors.size());
        assertTrue(initListener.successes.isEmpty());
        assertFalse(GlobalVars.initialized);
        // A refused game id leaves initialized false but changes authState to 2.
        assertEquals(2, GlobalVars.authState);
    }

    @Test
    public void exitEndsTheSessionSoALaterPayIsRefused() {
        init();
        SDKCore.invoke(Commands.ExitSdk, null, activity, null);
        assertFalse(GlobalVars.initialized);
        // Pay does not go through the pool thread, so its result bundle and the listener error are
        // both available without waiting.
        Bundle result = SDKCore.invoke(Commands.Pay, payParams("6"), activity, payListener);
        assertEquals(-1, result.getInt("status"));
        assertEquals(4095, payListener.errors.get(0).getCode());
    }
}
