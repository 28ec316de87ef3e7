/*
 * Reads status, secure_mode and sign from a sync server's JSON reply. A status other than "ok"
 * becomes an SDKError whose code comes from ErrorCodeMapper.
 */
package cn.uc.paysdk.core.model;

import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncResponse {

	private String status;
	private String secureMode;
	private String sign;

	public String getStatus() {
		return status;
	}

	public String getSecureMode() {
		return secureMode;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSign() {
		return sign;
	}

	public void setSecureMode(String secureMode) {
		this.secureMode = secureMode;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public static SyncResponse parse(String s) throws JSONException, SDKError {
		SyncResponse sr = new SyncResponse();

		JSONObject jo = new JSONObject(s);
		String status = jo.getString("status");
		if (jo.getString("status") == null
				|| !status.equalsIgnoreCase("ok")) {
			// For example, error_code "INVALID_APP" yields -6. Both error_code and error_msg must
			// be present, or a JSONException is thrown instead. No signature is checked here.
			int code = ErrorCodeMapper.toErrorCode(jo.getString("error_code"));
			throw new SDKError("Sync Server return error. status is not ok.msg:"
					+ jo.getString("error_msg"), code);
		}

		sr.setStatus(jo.getString("status"));
		sr.setSecureMode(jo.getString("secure_mode"));
		sr.setSign(jo.getString("sign"));
		return sr;
	}
}
