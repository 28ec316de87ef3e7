/*
 * Parses and checks the authorization response. parse requires status ok and RSA mode, rebuilds
 * the signed form from status, secure_mode and rsp_data, and verifies it with the shared public
 * key before reading anything from rsp_data. On success it saves the contact and operator
 * channels, installs phone-number patterns, and reads the delivery method and pay category
 * configuration. It then publishes the object in ChannelConfigManager.authResponse. Each rejected
 * stage throws SDKError with its own negative code, or with a server-mapped code when the status
 * is not ok.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.crypto.RsaSigner;
import cn.uc.paysdk.config.sign.FormEncoder;
import cn.uc.paysdk.core.channel.config.ChannelConfigManager;
import cn.uc.paysdk.core.model.ErrorCodeMapper;
import cn.uc.paysdk.core.channel.ChannelResolver;
import cn.uc.paysdk.core.store.CsContactStore;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.utils.PhoneRegex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the values of one verified authorization response. Only parse fills payConfig.
 */
public class AuthResponse {

    private static final String TAG = "AuthResponse";
    private String status;
    private String secureMode;
    private String operChannel;
    private String sign;
    private String csContact;
    private PayCategoryGroup payConfig;
    /**
     * This default survives only in instances not built by parse. parse always overwrites it with
     * delivery_method, and optString yields an empty string when that key is missing.
     */
    private String deliveryMethod = "1";

    /**
     * Pay configuration: categories lists the category keys in server order, and payCategories
     * holds one PayCategory per key in the same order.
     */
    public static class PayCategoryGroup {
        private List<String> categories;
        private List<PayCategory> payCategories;

        public List<String> getCategories() {
            return categories;
        }

        public void setCategories(List<String> categories) {
            this.categories = categories;
        }

        public List<PayCategory> getPayCategories() {
            return payCategories;
        }

        public void setPayCategories(List<PayCategory> payCategories) {
            this.payCategories = payCategories;
        }
    }

    /**
     * One entry from pay_ctg_list: its name, its values parsed as doubles, and its pay type
     * strings.
     */
    public static class PayCategory {
        private String name;
        private List<Double> values;
        private List<String> payTypeList;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValues(List<Double> values) {
            this.values = values;
        }

        public List<Double> getValues() {
            return values;
        }

        public void setPayTypeList(List<String> payTypeList) {
            this.payTypeList = payTypeList;
        }

        public List<String> getPayTypeList() {
            return payTypeList;
        }
    }

    public PayCategoryGroup getPayConfig() {
        return payConfig;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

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

    public String getOperChannel() {
        return operChannel;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setOperChannel(String operChannels) {
        this.operChannel = operChannels;
    }

    public String getCsContact() {
        return csContact;
    }

    public void setCsContact(String contact) {
        csContact = contact;
    }

    public static AuthResponse parse(String responseText) throws JSONException, SDKError {
        AuthResponse result = new AuthResponse();

        JSONObject json = new JSONObject(responseText);
        // getString throws JSONException when status is missing, so such a response fails before
        // any status check.
        String status = json.getString("status");
        if (json.getString("status") != null && status.equalsIgnoreCase("ok")) {
            String secureMode = json.getString("secure_mode");
            // Only RSA is accepted, compared case-insensitively. Any other secure_mode raises
            // -260.
            if (secureMode.equalsIgnoreCase("RSA")) {
                String sign = json.getString("sign");
                String rspData = json.getString("rsp_data");
                Map<String, String> map = new HashMap<String, String>();
                map.put("status", status);
                map.put("secure_mode", secureMode);
                map.put("rsp_data", rspData);

                // The verified text is rebuilt from the three raw response fields exactly as
                // received. Changing which keys go into this map changes the text and makes every
                // verification fail.
                String signData = FormEncoder.encode(map);
                Logs.d(TAG, signData);
                boolean verify =
                    RsaSigner.verify(signData, sign, IShareVarsOperater.getPUBLIC_KEY());
                if (verify) {
                    result.setStatus(json.getString("status"));
                    result.setSecureMode(json.getString("secure_mode"));
                    result.setSign(json.getString("sign"));

                    String rspDataJson = json.getString("rsp_data");
                    Logs.d(TAG, "Response:" + rspDataJson);
                    // An empty rsp_data raises -261. A missing key would already have thrown
                    // JSONException from getString.
                    if (TextUtils.isEmpty(rspDataJson)) {
                        throw new SDKError("Auth body is empty.", -261);
                    }
                    JSONObject jsonObject = new JSONObject(rspDataJson);
                    String payTypeBody = jsonObject.getString("pay_cfg_info");
                    // pay_cfg_info must be present, because getString throws otherwise, and
                    // non-empty, or -262 is raised. Its value is itself a JSON array held as a
                    // string.
                    if (TextUtils.isEmpty(payTypeBody)) {
                        throw new SDKError("Auth pay type body is empty.",
                            -262);
                    }

                    result.payConfig = new PayCategoryGroup();

                    String csContact = jsonObject.optString("cs_contact");
                    result.setCsContact(csContact);
                    // cs_contact is optional; when it is absent an empty string is saved. This
                    // store and ChannelResolver below both use SdkConfig.appContext, and both run
                    // even if pay config parsing fails later.
                    CsContactStore.save(SdkConfig.appContext, csContact);

                    String operatorChannels = jsonObject.optString("oper_channel");
                    result.setOperChannel(operatorChannels);
                    ChannelResolver.resolve(SdkConfig.appContext, operatorChannels);

                    String phoneRegex = jsonObject.optString("phone_regex");
                    if(!TextUtils.isEmpty(phoneRegex)){
                    	// Removes every slash and doubles every backslash so that regex escapes
                    	// survive JSON parsing. For example, the text {"cm":"/^13\d$/"} becomes
                    	// {"cm":"^13\\d$"}, which parses back to the pattern ^13\d$. Slashes
                    	// inside a pattern are removed as well.
                    	phoneRegex = phoneRegex.replace("/", "");
                        phoneRegex	= phoneRegex.replace("\\", "\\\\");
                        try {
                       	 // If this object does not parse, the error is only printed and no pattern
                       	 // is changed. A key missing from the object passes an empty string to
                       	 // setRegex.
                       	 JSONObject obj = new JSONObject(phoneRegex);
                       	 String cmRegex = obj.optString("cm");
                       	 String cuRegex = obj.optString("cu");
                       	 String ctRegex = obj.optString("ct");
                       	 PhoneRegex.setRegex(PhoneRegex.Operator.CM, cmRegex);
                       	 PhoneRegex.setRegex(PhoneRegex.Operator.CU, cuRegex);
                       	 PhoneRegex.setRegex(PhoneRegex.Operator.CT, ctRegex);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                    String delivery = jsonObject.optString("delivery_method");
                    result.setDeliveryMethod(delivery);

                    // 解析支付方式
                    try {
                        // Each element carries pay_ctg, an ordered array of category keys, and
                        // pay_ctg_list, an object keyed by those same keys. Both lists on
                        // payConfig are replaced for each element, so after the loop they hold the
                        // last element's data.
                        JSONArray array = new JSONArray(payTypeBody);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (object == null) {
                                continue;
                            }

                            JSONArray payCtgArray = object.getJSONArray("pay_ctg");
                            List<String> categoryKeys = new ArrayList<String>();
                            for (int j = 0; j < payCtgArray.length(); j++) {
                                String pc = payCtgArray.getString(j);
                                categoryKeys.add(pc);
                            }

                            result.payConfig.setCategories(categoryKeys);

                            JSONObject payTypeListObject = object.getJSONObject("pay_ctg_list");
                            List<PayCategory> payCategories = new ArrayList<PayCategory>();

                            for (String key : categoryKeys) {
                                // Every key named in pay_ctg must exist in pay_ctg_list with name,
                                // values and pay_type_list, or JSONException is thrown. For
                                // example, pay_ctg ["a","b"] gives categories [a, b] and two
                                // PayCategory objects built from pay_ctg_list.a and then
                                // pay_ctg_list.b.
                                JSONObject item = payTypeListObject.getJSONObject(key);
                                PayCategory payCategory = new PayCategory();
                                String name = item.getString("name");
                                payCategory.setName(name);

                                JSONArray valuesArray = item.getJSONArray("values");
                                List<Double> values = new ArrayList<Double>();
                                for (int j = 0; j < valuesArray.length(); j++) {
                                    Double itemValue = valuesArray.getDouble(j);
                                    values.add(itemValue);
                                }
                                payCategory.setValues(values);

                                JSONArray payTypeArray = item.getJSONArray("pay_type_list");
                                List<String> payTypeList = new ArrayList<String>();
                                for (int j = 0; j < payTypeArray.length(); j++) {
                                    String payType = payTypeArray.getString(j);
                                    payTypeList.add(payType);
                                }
                                payCategory.setPayTypeList(payTypeList);
                                payCategories.add(payCategory);
                            }
                            result.payConfig.setPayCategories(payCategories);
                        }
                    } catch (JSONException e) {
                        // A malformed pay configuration is only printed. parse still succeeds and
                        // publishes a payConfig whose lists may be null or may come from an
                        // earlier element.
                        e.printStackTrace();
                    }

                    // Set only after signature verification and parsing, so
                    // ChannelConfigManager.authResponse holds the result of the last successful
                    // authorization.
                    ChannelConfigManager.authResponse = result;

                } else {
                    throw new SDKError("Verify signature occur error,invalid data.",
                        -259);
                }
            } else {
                throw new SDKError("SDK not support " + secureMode + " secure mode.",
                    -260);
            }
        } else {
            // A response that is not ok must carry error_code and error_msg. ErrorCodeMapper turns
            // the server code into the SDKError code, which authorize compares with 4107.
            int errorCode = ErrorCodeMapper.toErrorCode(json.getString("error_code"));
            throw new SDKError("Auth Server return error. status is not ok. msg:"
                    + json.getString("error_msg"), errorCode);
        }

        return result;
    }

}
