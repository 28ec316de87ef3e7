/*
 * Immutable pair of a message and a numeric code that describe how connecting to a service turned
 * out.
 */
package cn.uc.paysdk.wechat;

/**
 * 微信支付插件服务连接结果
 */
public class ServiceResult {
    public final String message;
    public final int code;

    public ServiceResult(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
