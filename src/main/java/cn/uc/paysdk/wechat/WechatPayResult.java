package cn.uc.paysdk.wechat;

/**
 * 微信支付插件服务的查询结果(插件未提供查询，结果总为null)
 */
public class WechatPayResult {
}
