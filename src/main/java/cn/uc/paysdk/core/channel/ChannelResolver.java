/*
 * Saves the server's comma-separated operator channel list in shared preferences. Later, a channel
 * id is classed SELF when it appears exactly in that list, and OTHER otherwise.
 */
package cn.uc.paysdk.core.channel;

import android.content.Context;

import java.util.Arrays;

/**
 * 根据服务器下发的运营商渠道列表判断渠道类型：列表中的渠道为SELF，其余为OTHER
 */
public class ChannelResolver {
	private static final String PREFS = "cn.uc.paysdk";
	private static final String KEY = "oper_channel";

	/**
	 * 保存逗号分隔的运营商渠道列表
	 */
	public static void resolve(Context context, String operatorChannels) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, operatorChannels).apply();
	}

	public static String getChannelType(Context context, String channelId) {
		String channels = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
		// Matching is exact, so a space after a comma prevents a match. An empty channelId always
		// gives OTHER.
		return channelId.length() > 0 && Arrays.asList(channels.split(",")).contains(channelId) ? "SELF" : "OTHER";
	}
}
