/*
 * Text without an underscore comes back unchanged. Otherwise the part between the first "(" and
 * the last ")" is returned, or else the part after the last underscore; for example, "a_b(c)"
 * gives "c" and "a_b" gives "b".
 */
package cn.cydatix.online.util;

import android.text.TextUtils;

public class TextExtractor {
	public static String extractName(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		int us_index = text.lastIndexOf("_");
		if (us_index > -1) {
			int bi_index = text.indexOf("(");
			int ei_index = text.lastIndexOf(")");
			if (bi_index > -1 && ei_index > -1) {
				text = text.substring(bi_index + 1, ei_index);
			} else {
				text = text.substring(us_index + 1);
			}
		}
		return text;
	}
}
