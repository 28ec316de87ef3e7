/*
 * Enum singleton that owns one lazily created service connection and sends pay requests through it
 * as Base64-encoded JSON.
 */
package cn.uc.paysdk.wechat;

import android.content.Context;
import android.os.Process;

import cn.uc.paysdk.common.codec.Base64Codec;
import cn.uc.paysdk.crypto.StringEncoder;
import cn.uc.paysdk.core.wxpay.WechatPayRequest;

import java.util.UUID;

public enum WechatServiceManager {
    INSTANCE; // 单例

    private WechatServiceConnection connection;

    /**
     * Enum.valueOf accepts only INSTANCE and throws IllegalArgumentException for any other name.
     */
    public static WechatServiceManager fromName(String name) {
        return Enum.valueOf(WechatServiceManager.class, name);
    }

    public void release(Context activityContext) {
        if (connection != null) {
            // After release, the next sendPayRequest creates a new connection bound with that
            // call's context.
            connection.unbind();
            connection = null;
        }
    }

    public synchronized void sendPayRequest(Context activityContext, WechatPayRequest data) {

        // The connection keeps the first context passed in until release. It has no callback, so
        // connection results are not reported here.
        if (connection == null) {
            connection = new WechatServiceConnection(activityContext, null);
        }

        if (connection != null) {
            String strPayReq = WechatPayRequest.toJson(data).toString();
            // The request JSON is turned into bytes and Base64-encoded. A random UUID serves as
            // the payload id, and the current process id fills the signature argument.
            String base64Req = Base64Codec.encode(StringEncoder.toBytes(strPayReq));

            connection.sendWechatPayReq(
                    UUID.randomUUID().toString(),
                    base64Req,
                    String.valueOf(Process.myPid()));
        }
    }
}
