package cn.uc.paysdk.core.payorder.result;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 待查询订单队列，每项为 交易号 → 订单描述（isQuery、callback等），由OrderHeartBeat取出轮询
 */
public class PendingOrderQueues {
	/** 延后开始的轮询（微信支付） */
	public static final Vector<HashMap<String, JSONObject>> longPollOrders = new Vector<HashMap<String, JSONObject>>();
	/** 立即开始的轮询（验证码支付） */
	public static final Vector<HashMap<String, JSONObject>> shortPollOrders = new Vector<HashMap<String, JSONObject>>();
}
