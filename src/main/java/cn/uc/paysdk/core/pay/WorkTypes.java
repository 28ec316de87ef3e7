/*
 * Key and int values naming the UI work type carried in a request Bundle; WebViewCtrl.show acts
 * only on WORK_TYPE_SHOW.
 */
package cn.uc.paysdk.core.pay;

/**
 * UI操作的工作类型
 */
public class WorkTypes {
	/** 工作类型KEY */
	public static final String WORK_TYPE_KEY = "activity_work_type";
	/** 启动WebView: 工作类型值 */
	public static final int WORK_TYPE_SHOW = 0;
	public static final int WORK_TYPE_HIDE = 1;
	public static final int WORK_TYPE_CLOSE = 2;
	 
}
