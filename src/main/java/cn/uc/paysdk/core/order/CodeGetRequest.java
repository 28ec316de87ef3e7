/*
 * Gateway request for the cn.uc.paysdk.code.get service. It sends the trade id with the configured
 * user id and, when known, the device id, signed in RSA mode.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeGetRequest implements GatewayService.GatewayRequest {
    private final String tradeId;
    public static final String CODE_GET_SERVICE = "cn.uc.paysdk.code.get";

    public CodeGetRequest(String tradeId) {
        this.tradeId = tradeId;
    }

    @Override
    public String getService() {
        return CODE_GET_SERVICE;
    }

    @Override
    public void fillRequestData(JSONObject data) throws JSONException {
        data.put("trade_id", tradeId);
        data.put("user_id", SdkConfig.userId);
        // When SdkConfig.deviceId is null or empty, imei is left out entirely rather than sent
        // empty.
        if (!TextUtils.isEmpty(SdkConfig.deviceId)) {
            data.put("imei", SdkConfig.deviceId);
        }
    }

    @Override
    public String getSecureMode() {
        return GatewayService.RSA_MODE;
    }
}
