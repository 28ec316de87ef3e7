/*
 * Sends a signed request to the payment gateway and returns the verified response data. A
 * GatewayRequest supplies the service name, its req_data fields and its secure mode.
 * requestGateway adds the shared parameters, signs them with MD5 or RSA, and posts them. It then
 * checks the status, secure mode and signature of the reply. Every failure is logged with an
 * ErrorCodes value and returns null instead of throwing, so callers only need a null check.
 */
package cn.uc.paysdk.core.order;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.crypto.RsaSigner;
import cn.uc.paysdk.crypto.StringEncoder;
import cn.uc.paysdk.http.HttpUtil;
import cn.uc.paysdk.config.sign.FormEncoder;
import cn.uc.paysdk.config.sign.SecureMode;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayService {
  public static final String MD5_MODE = "MD5";
  public static final String RSA_MODE = "RSA";
  private static final String TAG = "GatewayService";
  
  /**
   * One implementation per gateway service. fillRequestData writes only the service-specific
   * req_data fields. getSecureMode decides both how the request is signed and which response mode
   * is accepted.
   */
  public static interface GatewayRequest {
    void fillRequestData(JSONObject data) throws JSONException;
    
    String getService();

    String getSecureMode();
  }
  
  public static JSONObject request(Context context, GatewayRequest request) {
    // Uses the fixed payment-center endpoint. Call requestGateway directly to use any other URL.
    return requestGateway(context, "https://paycenter.example/game/psdk/api.htm", request);
  }
  
  public static JSONObject requestGateway(Context context, String url, GatewayRequest request) {
    JSONObject result = null;
    Logs.d(TAG, "start request");
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("service", request.getService()); // 接口名称
      parameters.put("version", "1.0");    // 接口版本号
      parameters.put("game_id", SdkConfig.gameId);   // 游戏id
      parameters.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID()); // 业务id
      parameters.put("secure_mode", request.getSecureMode()); // 签名算法
      
      // 获取请求数据
      JSONObject requestData = new JSONObject();
      request.fillRequestData(requestData);
      
      parameters.put("req_data", requestData.toString());
      
      // 组装待签名数据
      String signData = SecureMode.buildSignString(parameters, null, false);
      
      Logs.d(TAG, "网关请求签名数据:" + signData);
      
      String sign = null;
      // Any mode other than MD5, compared case-insensitively, falls back to RSA signing, including
      // a null mode.
      if(MD5_MODE.equalsIgnoreCase(request.getSecureMode())) {
        sign = StringEncoder.md5(signData + SdkConfig.rsaPrivateKey); // 在数据尾部添加key，进行MD5计算
      } else {
        sign = RsaSigner.sign(signData, SdkConfig.rsaPrivateKey); // RSA签名
      }
      Logs.d(TAG, "request data sign:" + sign);
      
      parameters.put("sign", sign);
      
      boolean verified = false;
      
      HttpUtil http = new HttpUtil(context);
      byte[] resultBytes = http.postBytes(url, parameters);
      if (resultBytes != null && resultBytes.length > 0) {
        String body = new String(resultBytes, "UTF-8");
        
        JSONObject bodyJson = new JSONObject(body);
        String status = bodyJson.getString("status"); // 响应状态
        
        if (status != null && status.equalsIgnoreCase("ok")) { // ok
          String secureMode = bodyJson.getString("secure_mode"); //签名算法
          String rspData = bodyJson.getString("rsp_data"); // 响应数据
          
          if(TextUtils.isEmpty(rspData)){
            Logs.e(TAG, ErrorCodes.EMPTY_RESPONSE, "response body is empty!");
          } else {
            Map<String, String> verifyMap = new HashMap<String, String>();
            verifyMap.put("status", status);
            verifyMap.put("secure_mode", secureMode);
            verifyMap.put("rsp_data", rspData);
            
            String verifyingData = FormEncoder.encode(verifyMap);// 对响应内容编码
            String bodySign = bodyJson.getString("sign");  //响应签名
            
            Logs.d(TAG, "网关响应签名数据" +verifyingData);
            
            String requestMode = request.getSecureMode();
            // The reply must use the same mode as the request. A mismatch or a null request mode
            // leaves verified false, so the reply is rejected.
            if (requestMode == null || !requestMode.equalsIgnoreCase(secureMode)) {
              Logs.e(TAG, ErrorCodes.VERIFY_FAILED, "response secure_mode(" + secureMode
                  + ") does not match request secure_mode(" + requestMode + ")");
            } else if(SecureMode.RSA.equalsIgnoreCase(secureMode)) {
              verified = RsaSigner.verify(verifyingData, bodySign, SdkConfig.rsaPublicKey);
            } else if(MD5_MODE.equalsIgnoreCase(secureMode)){
              // An MD5 reply is checked by recomputing the digest with the same key suffix used
              // for the request and comparing case-insensitively.
              String localSign = StringEncoder.md5(verifyingData + SdkConfig.rsaPrivateKey);
              verified = localSign.equalsIgnoreCase(bodySign);
            } else {
              Logs.e(TAG, ErrorCodes.VERIFY_FAILED, "invalid response secure_mode(" + secureMode + ")");
            }
            
            if (!verified) { // 验签失败
              Logs.e(TAG, ErrorCodes.VERIFY_FAILED, "failed to verify response!");
            } else { // 验签成功
              Logs.d(TAG, "request succeed!");
              // Only a verified, non-empty rsp_data is parsed and returned. Every other branch
              // ends with result still null.
              result = new JSONObject(rspData);
            }
          }
          
        } else {
          Logs.e(TAG, ErrorCodes.SERVER_STATUS_ERROR, "errorCode:" + bodyJson.getString("error_code")
              + ";response status is not ok. msg:" + bodyJson.getString("error_msg"));
        }
      } else {
        Logs.e(TAG, ErrorCodes.NETWORK_ERROR, "network error:make sure network is connected!");
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      Logs.e(TAG, ErrorCodes.UNSUPPORTED_ENCODING, "failed(Unsupport encoding)!");
    } catch (SocketTimeoutException e) {
      // A timeout also leaves the exception in GlobalVars.lastError after the null return. This
      // catch must come before IOException because SocketTimeoutException is a subtype of it.
      GlobalVars.lastError = e;
      e.printStackTrace();
      Logs.e(TAG, ErrorCodes.IO_ERROR, "failed(Network IO error)!");
    } catch (IOException e) {
      e.printStackTrace();
      Logs.e(TAG, ErrorCodes.IO_ERROR, "failed(Network IO error)!");
    } catch (JSONException e) {
      e.printStackTrace();
      Logs.e(TAG, ErrorCodes.INVALID_JSON, "failed(Json Object is invalid)!");
    } catch (SDKError e) {
      e.printStackTrace();
    }
    return result;
  }
  
}
