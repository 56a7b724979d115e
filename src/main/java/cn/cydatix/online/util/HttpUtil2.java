package cn.cydatix.online.util;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.interfaces.DownloadFileListener;
import cn.melvera.xin.util.CryptoUtils;
import cn.melvera.xin.util.DeviceInfo;
import cn.melvera.xin.util.MetaDataReader;
import cn.melvera.xin.util.StatusBarUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Static HTTP helpers: a file download that reports progress through a listener, form-encoded
 * POSTs that return the whole response body as a byte array held in memory, plain GETs and JSON
 * POSTs.
 */
public class HttpUtil2 {
    /**
     * An empty path or filepath only reports onFinish(false, null) and leaves the disk untouched.
     * Otherwise any existing file at filepath is deleted and recreated before connecting. A
     * non-200 status or an exception reports onFinish(false, null). Success is reported only from
     * the finally block.
     */
    public static void download(String path, String filepath, DownloadFileListener downloadFileListener) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(filepath)) {
            File file = null;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            long progressValue = 0;
            long fileSize = 0;
            try {
                file = new File(filepath);
                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();

                URL url = new URL(path);
                if (isHttpsUrl(path)) {
                    conn = (HttpsURLConnection) url.openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                if (200 == conn.getResponseCode()) {
                    conn.setReadTimeout(30 * 1000);
                    conn.setConnectTimeout(30 * 1000);
                    fileSize = conn.getContentLength();
                    inputStream = conn.getInputStream();
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    long progress_percent = 0;
                    long progress_percent_step = 0;

                    while ((len = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, len);
                        progressValue += len;
                        // 每下载超过文件大小的十分之一才回调一次进度
                        if (progress_percent != 0) {
                            // Reports again only after more than a tenth of fileSize has arrived
                            // since the last report. For fileSize 20480 the threshold is 2048:
                            // with full 1024-byte reads, reports come at 1024 (5%) and then at
                            // 4096 (20%).
                            progress_percent_step = progressValue - progress_percent;
                            if (progress_percent_step > fileSize / 10) {
                                progress_percent = progressValue;
                                if (downloadFileListener != null) {
                                    downloadFileListener.onProgress((int) (100 * progressValue / fileSize));
                                }
                            }
                        } else {
                            // The first chunk always reports, because progress_percent is still 0
                            // at that point.
                            if (downloadFileListener != null) {
                                downloadFileListener.onProgress((int) (100 * progressValue / fileSize));
                            }
                            progress_percent = progressValue;
                        }
                    }
                } else if (downloadFileListener != null) {
                    downloadFileListener.onFinish(false, (File) null);
                }
            } catch (Exception ex) {
                // 下载失败时删除不完整的文件
                if (file != null && file.exists()) {
                    file.delete();
                }

                if (downloadFileListener != null) {
                    downloadFileListener.onFinish(false, (File) null);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                    }
                }

                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                    }
                }

                // This check runs after both streams are closed, so the file is complete on disk.
                // A failed download's file was already deleted in the catch block, so
                // file.exists() stops it from also reporting success. When Content-Length is
                // absent (-1), or fewer bytes than announced arrive, no success callback is sent.
                if (file != null && file.exists() && downloadFileListener != null && fileSize > 0 && fileSize == progressValue) {
                    downloadFileListener.onFinish(true, file);
                }

            }

        } else {
            if (downloadFileListener != null) {
                downloadFileListener.onFinish(false, (File) null);
            }

        }
    }

    /**
     * The listener form run on the caller's thread: true only when the whole file arrived.
     */
    public static boolean download(String path, File dest) {
        final boolean[] done = new boolean[1];
        download(path, dest.getAbsolutePath(), new DownloadFileListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFinish(boolean success, File file) {
                done[0] = success;
            }
        });
        return done[0];
    }

    /**
     * A plain GET of the whole body. A non-2xx response makes getInputStream throw IOException.
     */
    public static byte[] getBytes(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setReadTimeout(30 * 1000);
        conn.setConnectTimeout(30 * 1000);
        try {
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs a JSON body (UTF-8) and returns the reply text.
     */
    public static String post(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setReadTimeout(30 * 1000);
        conn.setConnectTimeout(30 * 1000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try {
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(json.getBytes("UTF-8"));
            outputStream.close();
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) > 0) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Adds these fields: the manifest API key (null if absent), Username as "<package>-<signature
     * sha1>", Iccid, and the version code and name. Pp and Phn are what core.PhoneNumberFetcher
     * stored for the device ICCID, defaulting to "". They use the device ICCID even when the
     * caller passes its own iccid. Caller entries with the same keys are overwritten.
     */
    private static void addCommonParams(Map<String, String> params, Context context, String iccid) {
        String apikey = MetaDataReader.getMetaData(context, "cn.cydatix.online.smsapi.API_KEY");
        params.put("Apikey", apikey);
        String signatureSha1 = CryptoUtils.getAppSignatureSha1(context);
        String pkgName = context.getPackageName();
        String signature = pkgName + "-" + signatureSha1;
        params.put("Username", signature);
        if (iccid == null) {
            iccid = DeviceInfo.getIccid(context);
        }

        params.put("Iccid", iccid);
        params.put("appVersionCode", "" + StatusBarUtil.getVersionCode(context));
        params.put("appVersionName", StatusBarUtil.getVersionName(context));
        String pp = PreferenceManager.getDefaultSharedPreferences(context).getString("PHN_FETCHER" + DeviceInfo.getIccid(context) + "pp", "");
        params.put("Pp", pp);
        String phn = PreferenceManager.getDefaultSharedPreferences(context).getString("PHN_FETCHER" + DeviceInfo.getIccid(context), "");
        params.put("Phn", phn);
    }

    private static boolean isHttpsUrl(String url) {
        return url.contains("https://");
    }

    /**
     * A null params becomes a new map. Otherwise the caller's map is modified by the added common
     * fields. The charset is always UTF-8.
     */
    public static byte[] post(String url, Map<String, String> params, Context context) throws IOException, KeyManagementException,
            NoSuchAlgorithmException {
        if (params == null) {
            params = new HashMap();
        }

        addCommonParams(params, context, null);
        return isHttpsUrl(url) ? postHttps(url, params, "UTF-8") : postHttp(url, params, "UTF-8");
    }

    /**
     * Sends params as a query string in the POST body. Entries with a null key or value are
     * dropped. If params is null, no body is written. A non-2xx response makes getInputStream
     * throw IOException. The connection is always disconnected.
     */
    public static byte[] postHttp(String url, Map<String, String> params, String charset) throws IOException {
        URL httpUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
        conn.setReadTimeout(30 * 1000);
        conn.setConnectTimeout(30 * 1000);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        byte[] result;
        try {
            if (params != null) {
                OutputStream outputStream = conn.getOutputStream();
                Uri.Builder builder = new Uri.Builder();
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key != null && value != null) {
                        builder.appendQueryParameter(key, value);
                    }
                }

                String query = builder.build().getEncodedQuery();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, charset));
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();
            }

            InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            }

            byteArrayOutputStream.close();
            result = byteArrayOutputStream.toByteArray();
        } finally {
            conn.disconnect();
        }

        return result;
    }

    /**
     * Works like postHttp, but over HttpsURLConnection with the platform's default TLS settings.
     * The query is built before the output stream is opened.
     */
    public static byte[] postHttps(String url, Map<String, String> params, String charset) throws IOException, KeyManagementException,
            NoSuchAlgorithmException {
        URL httpUrl = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) httpUrl.openConnection();
        conn.setReadTimeout(30 * 1000);
        conn.setConnectTimeout(30 * 1000);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        byte[] result;
        try {
            if (params != null) {
                Uri.Builder builder = new Uri.Builder();
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key != null && value != null) {
                        builder.appendQueryParameter(key, value);
                    }
                }

                String query = builder.build().getEncodedQuery();
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, charset));
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();
            }

            InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            }

            byteArrayOutputStream.close();
            result = byteArrayOutputStream.toByteArray();
        } finally {
            conn.disconnect();
        }

        return result;
    }
}
