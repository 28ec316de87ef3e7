/*
 * Keeps the latest auth response in a static field and exposes its payment categories through one
 * shared instance.
 */
package cn.uc.paysdk.core.channel.config;

import cn.uc.paysdk.core.order.AuthResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 鉴权返回的支付配置
 */
public class ChannelConfigManager {
	/** 最近一次鉴权的响应 */
	public static AuthResponse authResponse;
	private static final ChannelConfigManager instance = new ChannelConfigManager();

	public static ChannelConfigManager getInstance() {
		return instance;
	}

	/**
	 * @return 支付分类列表，鉴权前为空列表
	 */
	public List<AuthResponse.PayCategory> getPayCategories() {
		// If any level is missing (no response yet, no pay config, or no category list), a new
		// empty list is returned so callers can iterate without null checks. Otherwise the
		// response's own list is returned.
		if (authResponse == null || authResponse.getPayConfig() == null
				|| authResponse.getPayConfig().getPayCategories() == null) {
			return new ArrayList<AuthResponse.PayCategory>();
		}
		return authResponse.getPayConfig().getPayCategories();
	}
}
