/*
 * Stand-in for the pay-center server (not available here): a small HTTP server on 127.0.0.1 that
 * holds its own RSA key pair and the game's key pair, verifies each signed request, answers from
 * its own state (orders it created, codes it issued) and signs each answer as the SDK verifies it.
 * Orders stay "02" (not paid) until a test calls setOrderStatus. Point the SDK at it with the
 * system property paysdk.server = start().
 */
package cn.uc.paysdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class PayCenterServer {
	private static final List<String> SERVICES = Arrays.asList("cn.uc.paysdk.pay.auth",
			"cn.uc.paysdk.alipay.order.create", "cn.uc.paysdk.bank.order.create", "cn.uc.paysdk.wechat.order.create",
			"cn.uc.paysdk.phone.order.create", "cn.uc.paysdk.code.get", "cn.uc.paysdk.code.verify",
			"cn.uc.paysdk.order.query", "cn.uc.paysdk.notify.sync", "cn.uc.paysdk.unipay.result.sync");

	private final String gameId;
	private final KeyPair serverKeys;
	private final KeyPair gameKeys;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private String base = "";

	private String payConfig = "[{\"pay_ctg\":[\"all\"],\"pay_ctg_list\":{\"all\":{\"name\":\"all\",\"values\":[0],"
			+ "\"pay_type_list\":[\"201\",\"800\",\"208\",\"209\",\"306\",\"307\"]}}}]";
	private String operChannel = "";
	private String phoneRegex = "{\"cm\":\"^1(3[4-9]|5[0-27-9]|8[2-478])[0-9]{8}$\","
			+ "\"cu\":\"^1(3[0-2]|5[56]|8[56])[0-9]{8}$\",\"ct\":\"^1(33|53|8[019])[0-9]{8}$\"}";
	private String csContact = "400-000-0000";
	private String phonePayMode = "YZM";
	private final Set<String> refused = new HashSet<String>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, JSONObject> requests = new HashMap<String, JSONObject>();
	private final List<String> services = new ArrayList<String>();
	private String lastTradeId;
	private int sequence;

	public PayCenterServer(String gameId) {
		this.gameId = gameId;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			serverKeys = generator.generateKeyPair();
			gameKeys = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return base;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public String gamePrivateKey() {
		return Base64.getEncoder().encodeToString(gameKeys.getPrivate().getEncoded());
	}

	public String serverPublicKey() {
		return Base64.getEncoder().encodeToString(serverKeys.getPublic().getEncoded());
	}

	public synchronized void setPayConfig(String payCfgInfo) {
		payConfig = payCfgInfo;
	}

	public synchronized void setOperChannel(String channels) {
		operChannel = channels;
	}

	public synchronized void setPhoneRegex(String regexJson) {
		phoneRegex = regexJson;
	}

	public synchronized void setCsContact(String contact) {
		csContact = contact;
	}

	public synchronized void setPhonePayMode(String mode) {
		phonePayMode = mode;
	}

	public synchronized void refuse(String service) {
		refused.add(service);
	}

	/** "00" paid, "01" failed; a final status also sets finish_time. */
	public synchronized void setOrderStatus(String tradeId, String status) {
		JSONObject order = orders.get(tradeId);
		if (order == null) {
			throw new IllegalArgumentException("unknown trade_id " + tradeId);
		}
		try {
			order.put("order_status", status);
			order.put("finish_time", "02".equals(status) ? null : now());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Services of the requests whose game id and signature were accepted (refused ones included), in order. */
	public synchronized List<String> services() {
		return new ArrayList<String>(services);
	}

	public synchronized JSONObject lastRequest(String service) {
		return requests.get(service);
	}

	public synchronized String lastTradeId() {
		return lastTradeId;
	}

	public synchronized String issuedCode(String tradeId) {
		return codes.get(tradeId);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String answer;
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			answer = answer(parseForm(body.toString("UTF-8"))).toString();
		} catch (Exception e) {
			answer = fail("SYSTEM_ERROR", e.toString()).toString();
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized JSONObject answer(Map<String, String> params) throws Exception {
		String service = params.get("service");
		if (!SERVICES.contains(service)) {
			return fail("INVALID_SERVICE", "unknown service " + service);
		}
		if (!gameId.equals(params.get("game_id"))) {
			return fail("INVALID_GAME_ID", "unknown game id " + params.get("game_id"));
		}
		if (!verify(params)) {
			return fail("INVALID_SIGN", "bad signature");
		}
		String reqData = params.get("req_data");
		JSONObject req = new JSONObject(reqData == null ? "{}" : reqData);
		services.add(service);
		requests.put(service, req);
		if (refused.contains(service)) {
			return fail("SYSTEM_ERROR", service + " refused");
		}
		JSONObject rsp = new JSONObject();
		String tradeId = req.optString("trade_id");
		if (service.equals("cn.uc.paysdk.pay.auth")) {
			rsp.put("pay_cfg_info", payConfig);
			rsp.put("cs_contact", csContact);
			rsp.put("oper_channel", operChannel);
			rsp.put("phone_regex", phoneRegex);
			rsp.put("delivery_method", "1");
		} else if (service.endsWith(".order.create")) {
			rsp = createOrder(service, req);
		} else if (service.equals("cn.uc.paysdk.unipay.result.sync")) {
			rsp.put("trade_id", tradeId);
		} else if (!orders.containsKey(tradeId)) {
			return fail("INVALID_REQUEST_PARAM", "unknown trade_id " + tradeId);
		} else if (service.equals("cn.uc.paysdk.order.query")) {
			rsp = orders.get(tradeId);
		} else {
			rsp.put("trade_id", tradeId);
			if (service.equals("cn.uc.paysdk.code.get")) {
				codes.put(tradeId, newCode());
				rsp.put("result", "00");
			} else if (service.equals("cn.uc.paysdk.code.verify")) {
				String code = codes.get(tradeId);
				rsp.put("result", code != null && code.equals(req.optString("verify_code")) ? "00" : "01");
			}
		}
		return ok(rsp.toString());
	}

	private JSONObject createOrder(String service, JSONObject req) throws Exception {
		String orderTime = now();
		String tradeId = orderTime + String.format("%04d", ++sequence);
		String payType = req.optString("pay_type");
		if (service.startsWith("cn.uc.paysdk.alipay")) {
			payType = "201";
		} else if (service.startsWith("cn.uc.paysdk.bank")) {
			payType = "800";
		} else if (service.startsWith("cn.uc.paysdk.phone")) {
			String op = req.optString("operator");
			payType = op.matches("460(01|06|09)") ? "306" : op.matches("460(03|05|11)") ? "307" : "305";
		}
		JSONObject order = new JSONObject();
		order.put("trade_id", tradeId);
		order.putOpt("order_id", req.opt("order_id"));
		order.put("prd_name", req.optString("prd_name"));
		order.put("order_amt", req.optString("order_amt"));
		order.put("order_status", "02");
		order.put("pay_type", payType);
		order.put("order_time", orderTime);
		order.putOpt("attach_info", req.opt("attach_info"));
		orders.put(tradeId, order);
		lastTradeId = tradeId;

		JSONObject rsp = new JSONObject();
		rsp.put("trade_id", tradeId);
		rsp.put("order_time", orderTime);
		if (service.startsWith("cn.uc.paysdk.phone")) {
			codes.put(tradeId, newCode());
			rsp.put("pay_mode", phonePayMode);
			rsp.put("allow_get_code", "Y");
			if ("SMS".equals(phonePayMode)) {
				rsp.put("sms_port", "1066" + gameId);
				rsp.put("sms_cmd", "PAY" + tradeId);
			}
		} else if ("208".equals(payType)) {
			Map<String, String> payInfo = new TreeMap<String, String>();
			payInfo.put("app_id", "wx" + gameId);
			payInfo.put("partner_id", gameId);
			payInfo.put("prepay_id", "wx" + tradeId);
			payInfo.put("package_value", "Sign=WXPay");
			payInfo.put("nonce_str", newCode() + newCode());
			payInfo.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			payInfo.put("sign", sign(signString(payInfo)));
			rsp.put("pay_info", new JSONObject(payInfo).toString());
		} else if (service.startsWith("cn.uc.paysdk.wechat")) {
			rsp.put("pay_info", Base64.getEncoder().encodeToString(
					("trade_id=" + tradeId + "&order_amt=" + order.getString("order_amt")).getBytes("UTF-8")));
		} else {
			rsp.put("pay_info", base + "/cashier?trade_id=" + tradeId);
		}
		return rsp;
	}

	private boolean verify(Map<String, String> params) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(gameKeys.getPublic());
			verifier.update(signString(params).getBytes("UTF-8"));
			return verifier.verify(Base64.getDecoder().decode(params.get("sign")));
		} catch (Exception e) {
			return false;
		}
	}

	private JSONObject ok(String rspData) throws Exception {
		Map<String, String> signed = new TreeMap<String, String>();
		signed.put("status", "ok");
		signed.put("secure_mode", "RSA");
		signed.put("rsp_data", rspData);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : signed.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		JSONObject json = new JSONObject(signed);
		json.put("sign", sign(text.toString()));
		return json;
	}

	private static JSONObject fail(String code, String msg) {
		Map<String, String> error = new HashMap<String, String>();
		error.put("status", "fail");
		error.put("error_code", code);
		error.put("error_msg", msg);
		return new JSONObject(error);
	}

	private String sign(String text) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(serverKeys.getPrivate());
		signer.update(text.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	/** Sorted keys, sign and empty values left out, raw values, k=v joined by &. */
	private static String signString(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			String value = entry.getValue();
			if (!"sign".equals(entry.getKey()) && value != null && value.length() > 0) {
				text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(value);
			}
		}
		return text.toString();
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
