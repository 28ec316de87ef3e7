/*
 * Mutable holder for one result handed to the game: a type code and a string payload, both unset
 * until their setters run.
 */
package cn.uc.paysdk.face.commons;

/**
 * 回调给游戏的结果：type 100 初始化成功，101 支付结果（data为结果JSON）
 */
public class Response {
	private int type;
	private String data;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
