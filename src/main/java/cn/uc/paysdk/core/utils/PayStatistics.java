/*
 * Forwards statistics events to the logger and maps payment channels to numeric codes for them.
 */
package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.core.model.PayChannel;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 支付统计
 */
public class PayStatistics {

	public static void record(String tag, String eventId, String params) {
		Logs.stat(tag, eventId, params);
	}

	/**
	 * 统计用的支付方式编号，null为0。9和10留给联通、电信运营商SDK支付（ChinaUnicomWoPay、ChinaTelecomBase的统计），
	 * -1为PayTypeListView的"不统计"，都不在此表中
	 */
	public static int getPaymentType(PayChannel channel) {
		if (channel == null) {
			return 0;
		}
		// Each listed channel has a fixed code, e.g. OPERATOR_CHINA_TELECOM gives 11. Unlisted
		// channels fall to default and share 0 with null, so 0 cannot tell the two apart.
		switch (channel) {
		case ALIPAY_201:
			return 1;
		case ALIPAY_202:
			return 2;
		case ALIPAY_207:
			return 3;
		case ALIPAY_BANK:
			return 4;
		case WECHAT:
			return 5;
		case NOW_WECHAT_SDK:
			return 6;
		case OPERATOR_CHINA_MOBILE:
			return 7;
		case OPERATOR_CHINA_UNICOM:
			return 8;
		case OPERATOR_CHINA_TELECOM:
			return 11;
		default:
			return 0;
		}
	}
}
