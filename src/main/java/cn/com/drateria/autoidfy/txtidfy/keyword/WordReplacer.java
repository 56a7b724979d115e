/*
 * Applies text substitutions loaded from the useless_words asset. load fills replacements, and
 * replaceWords copies the content into one shared buffer and runs every substitution on it in the
 * map's iteration order. Because the buffer is shared, replaceWords is synchronized and the class
 * is reached through one instance.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import android.content.Context;

import cn.melvera.xin.util.AssetReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class WordReplacer {

	/**
	 * The key is the text to find and the value its replacement; an empty value deletes the text.
	 */
	Map<String, String> replacements = new HashMap<String, String>();
	StringBuilder buffer = new StringBuilder();
	private static WordReplacer instance;

	private WordReplacer() {
	}

	public static synchronized WordReplacer getInstance() {
		if (instance == null) {
			instance = new WordReplacer();
		}
		return instance;
	}

	private void replaceOccurrences(String oldword, String newword) {
		int ol = oldword.length();
		int p = 0;
		while (true) {
			p = buffer.indexOf(oldword, p);
			if (p < 0)
				return;
			buffer.replace(p, p + ol, newword);
			// Moving past the inserted text keeps it from being scanned again: replacing "aa" with
			// "a" in "aaaa" gives "aa", not "a".
			p += newword.length();
		}
	}

	public synchronized String replaceWords(String content) {
		buffer.delete(0, buffer.length());
		buffer.append(content);

		for (Map.Entry<String, String> e : replacements.entrySet()) {
			replaceOccurrences(e.getKey(), e.getValue());
		}
		return buffer.toString();
	}

	// 每行 "新词,旧词"；单字符行表示直接删除该字符
	public void load(Context context) {
		try {
			byte[] bytes = AssetReader.readAsset(context,
					"useless_words");
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			InputStreamReader inputStreamReader = new InputStreamReader(bais);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line = "";
			String[] ns;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 1) {
					ns = line.split(",");
					// Only the first two comma fields are used. A line without a comma throws, and
					// the empty catch then ends loading with the entries read so far.
					replacements.put(ns[1], ns[0]);
				} else if (line.length() == 1) {
					replacements.put(line, "");
				}
			}
		} catch (Exception e) {
		}
	}
}
