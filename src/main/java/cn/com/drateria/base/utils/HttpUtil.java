package cn.com.drateria.base.utils;

import android.content.Context;

import cn.cydatix.online.util.ConfigConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST and GET (UTF-8) returning the reply body. The library's fixed server origin is
 * replaced by the configured server (smsplus.server).
 */
public class HttpUtil {

    private static final String ORIGIN = "https://203.0.113.10:21111";

    public static byte[] post(String url, Map<String, String> params, Context context) throws Exception {
        return request(url, encode(params));
    }

    public static byte[] get(String url, Map<String, String> params, Context context) throws Exception {
        return request(url + "?" + encode(params), null);
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] request(String url, String form) throws Exception {
        if (url.startsWith(ORIGIN)) {
            url = ConfigConstants.SERVER_BASE + url.substring(ORIGIN.length());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
