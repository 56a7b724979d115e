/*
 * Finds URL-like substrings in text and keeps those that a fresh UrlAnalyzer accepts, returning
 * them as a list or as one comma-joined string. Both paths first drop U+FEFF characters and e-mail
 * addresses.
 */
package cn.com.drateria.autoidfy.urlidfy;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UrlExtractor {

	// 匹配 http/ftp/https 链接、域名或 IPv4 地址，可带端口和路径
	private static final Pattern URL_PATTERN = Pattern
			.compile(
					"(http://|ftp://|https://)?"
							+ "(([a-zA-Z0-9_\\.-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))"
							+ "(:[0-9]{1,5})*(/[a-zA-Z0-9\\&%_\\./:@\\?=\\-\\~\\!\\*=+$]*)?",
					Pattern.CASE_INSENSITIVE);

	public static List<String> extractUrls(String input) {
		// U+FEFF is the byte-order-mark character; removing it keeps it from splitting a match.
		input = input.replace("\uFEFF", "");

		// E-mail addresses are removed first so that their domain part is not reported as a URL.
		Matcher matcher = URL_PATTERN.matcher(stripEmails(input));
		List<String> result = new ArrayList<String>();
		while (matcher.find()) {
			String urlStr = matcher.group().trim();
			if (isValidUrl(urlStr)) {
				result.add(urlStr);
			}
		}

		return result;
	}

	public static String extractUrlsAsCsv(String input) {
		input = input.replace("\uFEFF", "");
		Matcher matcher = URL_PATTERN.matcher(stripEmails(input));

		StringBuilder sb = new StringBuilder();
		while (matcher.find()) {
			String urlStr = matcher.group().trim();

			if (isValidUrl(urlStr)) {
				sb.append(urlStr);
				sb.append(",");
			}
		}

		if (sb.length() == 0) {
			return "";
		}
		// Drops the comma that the loop leaves after the last URL.
		return sb.substring(0, sb.length() - 1);
	}

	private static String stripEmails(String input) {
		String EMAIL_PATTERN = "[A-Za-z0-9\\.\\*]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+";
		return input.replaceAll(EMAIL_PATTERN, "");
	}

	private static boolean isValidUrl(String u) {
		String urlStr = null;

		try {
			UrlAnalyzer a = UrlAnalyzer.create();
			urlStr = a.analyze(u);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception thrown during analysis counts as not a URL.
		return urlStr != null && !("").equals(urlStr);
	}
}
