package cn.cydatix.online.smsapi.nc.util;

import android.text.TextUtils;

import cn.cydatix.online.util.StringPair;
import cn.cydatix.online.util.TextExtractor;

import java.util.Map;

/**
 * Takes a field out of card data: the first key with a non-empty value is removed from the map and
 * returned as (name without "txt_", value); ("", "") when none has one.
 */
public class DataExtractor {
    public static StringPair extract(Map<String, String> data, String... keys) {
        for (String key : keys) {
            String value = data.get(key);
            if (!TextUtils.isEmpty(value)) {
                data.remove(key);
                return new StringPair(TextExtractor.extractName(key), value);
            }
        }
        return new StringPair("", "");
    }

    public static StringPair find(Map<String, String> data, String key) {
        return extract(data, key);
    }
}
