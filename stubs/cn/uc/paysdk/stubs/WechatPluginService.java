/*
 * Stand-in for the WeChat pay plugin app's service (an outside app, not shipped here): the binder
 * it returns when the SDK binds. It decodes the Base64 pay request and broadcasts the WeChat pay
 * result: wechat_errcode -2 (cancelled, not paid) unless a test calls setPaid(true) (0); a request
 * without a prepay id gets -1.
 */
package cn.uc.paysdk.stubs;

import android.content.Context;
import android.content.Intent;

import cn.uc.paysdk.wechat.IWechatPayService;

import java.util.Base64;

import org.json.JSONObject;

public class WechatPluginService extends IWechatPayService.Stub {
	private static boolean paid;
	private final Context context;

	public WechatPluginService(Context context) {
		this.context = context;
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	public boolean sendWechatPayReq(String payloadId, String payload, String signature) {
		int code;
		String msg;
		try {
			JSONObject req = new JSONObject(new String(Base64.getDecoder().decode(payload), "UTF-8"));
			if (req.optString("prepayId").length() == 0) {
				code = -1;
				msg = "no prepay id";
			} else {
				code = paid ? 0 : -2;
				msg = paid ? "paid" : "cancelled";
			}
		} catch (Exception e) {
			code = -1;
			msg = "bad request: " + e;
		}
		Intent intent = new Intent("cn.uc.paysdk.core.wxapi.WXPayBroadcast");
		intent.putExtra("wechat_errcode", code);
		intent.putExtra("wechat_errstr", msg);
		context.sendBroadcast(intent);
		return code != -1;
	}
}
