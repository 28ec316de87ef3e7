/*
 * Shared constants for carrier billing: operator type ids, operator codes, flags, a cap on kept
 * orders and carrier SDK class names. Also holds getOperatorType, which maps a numeric SIM
 * operator string to an operator type id.
 */
package cn.uc.paysdk.core.transaction.operator;

import cn.uc.paysdk.lib.logger.Logs;

public class OperatorConstants {

	public static final int OPERATOR_NONE = -1;
	public static final int OPERATOR_CMCC = 1;// 移动运营商
	public static final int OPERATOR_UNICOM = 2;// 联通运营商
	public static final int OPERATOR_TELECOM = 3;// 电信运营商

	public static final String CODE_CMCC = "CM";// 移动代码
	public static final String CODE_CMCC_NJ = "CM_NJ";
	public static final String CODE_UNICOM = "CU";// 联通代码
	public static final String CODE_TELECOM = "CT";// 电信代码

	public static final int FLAG_TRUE = 1;
	public static final int FLAG_FALSE = 0;

	public static final int MAX_KEPT_ORDERS = 50;

	/**
	 * Stored as fully qualified names in strings, not as class references.
	 */
	public static final String CLASS_MM_PURCHASE = "mm.purchasesdk.Purchase";
	public static final String CLASS_CMGAME_INTERFACE = "cn.cmgame.billing.api.GameInterface";
	public static final String CLASS_UNICOM_UTILS = "com.unicom.dcLoader.Utils";
	public static final String CLASS_EGAME_PAY_LISTENER = "cn.egame.terminal.paysdk.EgamePayListener";

	/**
	 * Parses the string and matches it against fixed codes; for example, "46001" parses to 46001
	 * and gives OPERATOR_UNICOM. A null or non-numeric input leaves mccmnc at 0. Any unmatched
	 * value returns 0, not OPERATOR_NONE.
	 */
	public static int getOperatorType(String simOperator) {
		int mccmnc = 0;
		int result = 0;
		try {
			mccmnc = Integer.parseInt(simOperator);
		} catch (NumberFormatException e) {
			Logs.d("OperatorConstants", "mccmnc = " + simOperator);
		}

		switch (mccmnc) {
		case 46000:
		case 46002:
		case 46007:
		case 46020:
			result = OPERATOR_CMCC;
			break;
		case 46001:
		case 46006:
			result = OPERATOR_UNICOM;
			break;
		case 46003:
		case 46005:
		case 46011:
			result = OPERATOR_TELECOM;
			break;
		}

		return result;
	}
}
