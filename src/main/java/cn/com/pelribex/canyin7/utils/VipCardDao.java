/*
 * Stores one card per bill ID in private SharedPreferences, each value stamped with the day it was
 * saved. queryCard reads the first two fields back, and deleteExpiredCards drops any entry not
 * stamped with today.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import cn.com.pelribex.canyin7.server.pay.bean.VipCardBean;

/**
 * 账单(BSID)已绑定的会员卡，保存到当天结束；隔天的记录由 deleteExpiredCards 清除。
 */
public class VipCardDao {
	private static final String PREFS = "vip_card";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static void insertCard(Context context, String bsid, String cardNo, String cardKindId) {
		// The value is "cardNo\tcardKindId\tday"; saving again for the same bill ID replaces the
		// earlier entry.
		prefs(context).edit().putString(bsid, cardNo + "\t" + cardKindId + "\t" + today()).commit();
	}

	public static VipCardBean queryCard(Context context, String bsid) {
		String value = prefs(context).getString(bsid, null);
		if (value == null)
			return null;
		// Limit -1 keeps empty fields, so an empty card number still leaves three parts.
		String[] parts = value.split("\t", -1);
		return new VipCardBean(parts[0], parts[1]);
	}

	public static void deleteCard(Context context, String bsid) {
		prefs(context).edit().remove(bsid).commit();
	}

	public static void deleteExpiredCards(Context context) {
		String today = today();
		SharedPreferences.Editor editor = prefs(context).edit();
		// Entries are read from a snapshot, and all removals go through one editor committed once.
		for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
			// Only values ending in a tab plus today's stamp survive.
			if (!String.valueOf(entry.getValue()).endsWith("\t" + today)) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}
}
