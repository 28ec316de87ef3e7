/*
 * Performs payment-center authorization. requestAuth builds a parameter map with JSON game and
 * device fields, RSA-signs it with the shared private key, posts it, and passes the UTF-8 body to
 * AuthResponse.parse, which verifies and stores the result. requestAuthWithRetry gives the request
 * one second try, and authorize turns the outcome into an int for callers. Encoding, transport and
 * JSON failures become SDKError codes -256, -257 and -258.
 */
package cn.uc.paysdk.core.order;

import cn.uc.paysdk.crypto.RsaSigner;
import cn.uc.paysdk.http.HttpUtil;
import cn.uc.paysdk.config.sign.SecureMode;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心授权请求
 */
public class AuthRequest {
  private static final String TAG = "Auth";
  private static final String API_URL = "https://paycenter.example/game/psdk/api.htm";
  private static final String AUTH_SERVICE = "cn.uc.paysdk.pay.auth";

  /**
   * Returns 1 on success and 4107 when the final attempt fails with an SDKError carrying code
   * 4107. Any other failure returns 0, and only that case is logged as AUTH_FAILED and reported as
   * a failed stat.
   */
  public static int authorize() {
    int result = 0;
    try {
      requestAuthWithRetry();
      Logs.stat(TAG, "Auth", "rs=Succ");
      result = 1;
    } catch (Exception e) {
      // 错误码4107直接返回给调用方，其余错误记为授权失败
      if (e instanceof SDKError && ((SDKError)e).getCode() == 4107){
        result = 4107;
      }else{
        Logs.e(TAG, ErrorCodes.AUTH_FAILED, "授权失败：" + e.toString());
        Logs.stat(TAG, "Auth", "rs=Fail&desc="
            + "Authorize Fail For:" + e.toString());
      }
    }
    return result;
  }

  /**
   * <b>功能详细描述</b>：客户端SDK请求授权 <br>
   */
  public static void requestAuth() throws SDKError {
    Logs.d(TAG, "开始调用授权接口 " + API_URL + "....");

    try {
      HashMap<String, Object> reqMap = new HashMap<String, Object>();
      reqMap.put("service", AUTH_SERVICE);
      reqMap.put("version", "1.0");
      reqMap.put("game_id", IShareVarsOperater.getGAME_ID());
      reqMap.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());
      reqMap.put("secure_mode", SecureMode.RSA);

      JSONObject params = new JSONObject();
      params.put("game_ver", IShareVarsOperater.getAPP_VERSION_CODE());
      params.put("game_sdk_ver", IShareVarsOperater.getGAME_SDK_VER());
      params.put("pay_sdk_ver", IShareVarsOperater.getSDK_VERSION());

      params.put("channel_id", IShareVarsOperater.getCHANNEL_ID());
      params.put("operator", IShareVarsOperater.getSIM_OPERATOR());
      params.put("phone", IShareVarsOperater.getPHONE_NUMBER());
      params.put("imsi", IShareVarsOperater.getPHONE_IMSI());
      params.put("imei", IShareVarsOperater.getEQUIPMENT_IMEI());

      // USER ID
      params.put("user_id", IShareVarsOperater.getUSER_ID());

      // req_data is added before signing so that the signature covers the JSON payload. The sign
      // entry is added only afterwards, so it is not part of the signed string.
      reqMap.put("req_data", params.toString());
      String sign = RsaSigner.sign(SecureMode.buildSignString(reqMap, null, false),
          IShareVarsOperater.getPRIVATE_KEY());

      reqMap.put("sign", sign);

      HttpUtil http = new HttpUtil(IShareVarsOperater.getGlobalContext());
      byte[] rbytes =
           http.postBytes(API_URL, reqMap);
      // A null or empty body counts as a network failure and uses the same -257 code as I/O
      // errors.
      if (null == rbytes || rbytes.length <= 0) {
        throw new SDKError("network occur error,please make sure network is connected.",
            -257);
      }
      String responseText = new String(rbytes, "UTF-8");
      // The parsed response is not returned here. parse publishes it through
      // ChannelConfigManager.authResponse and throws SDKError on a bad status or signature.
      AuthResponse.parse(responseText);
      Logs.d(TAG, "授权完毕.");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      throw new SDKError("Auth proccess fail reason:unsupport encoding.",
          -256);
    } catch (ClientProtocolException e) {
      // ClientProtocolException is a subtype of IOException, so this catch must stay before the
      // IOException one. Both map to -257.
      e.printStackTrace();
      throw new SDKError("Auth proccess fail reason:Network occur error.",
          -257);
    } catch (IOException e) {
      e.printStackTrace();
      throw new SDKError(
          "Auth proccess fail reason:Network read data occur error.", -257);
    } catch (JSONException e) {
      e.printStackTrace();
      throw new SDKError("Auth proccess fail reason:Json Object is error.",
          -258);
    }

  }

  /**
   * Any exception from the first attempt, including an SDKError from the server, triggers exactly
   * one more call. An exception from the second attempt propagates to authorize.
   */
  private static void requestAuthWithRetry() throws SDKError {
    try {
      requestAuth();
    } catch (Exception e) {
      requestAuth();
    }
  }

}
