/*
 * Escapes and restores the five HTML-sensitive characters, doubles single quotes for SQL literals,
 * and trims tenant ids; each method turns null into "".
 */
package common.utils;

/**
 * 字符处理工具
 */
public class Utils {
	private static final String[] CHARS = { "&", "<", ">", "\"", "'" };
	private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&#39;" };

	/** 特殊字符转为 HTML 实体, 用于保存和显示 */
	public static String specialChar(String str) {
		if (str == null)
			return "";
		// & is replaced first so the & in entities added later is not escaped again: "<" gives
		// "&lt;", not "&amp;lt;".
		for (int i = 0; i < CHARS.length; i++)
			str = str.replace(CHARS[i], ENTITIES[i]);
		return str;
	}

	/** HTML 实体还原为字符(specialChar 的逆转换) */
	public static String specialReal(String str) {
		if (str == null)
			return "";
		// The reverse order restores &amp; last, so "&amp;lt;" comes back as "&lt;", not "<".
		for (int i = CHARS.length - 1; i >= 0; i--)
			str = str.replace(ENTITIES[i], CHARS[i]);
		return str;
	}

	/** XML 文本中的特殊字符转义 */
	public static String specialCharForXml(String str) {
		return specialChar(str);
	}

	/** 拼接 SQL 字符串时单引号转义 */
	public static String pasteStr(String str) {
		if (str == null)
			return "";
		// "it's" becomes "it''s".
		return str.replace("'", "''");
	}

	/** 获取租户id, 未登录租户为空串 */
	public static String getTenantID(String cstID) {
		return cstID == null ? "" : cstID.trim();
	}
}
