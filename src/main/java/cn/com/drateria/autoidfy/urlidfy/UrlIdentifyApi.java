package cn.com.drateria.autoidfy.urlidfy;

import android.content.Context;

import java.util.List;

/**
 * URL identification: finds the URLs of a message and asks the server whether it is safe.
 */
public class UrlIdentifyApi {

    public interface URLIdenCallback<T> {
        void callback(T t);
    }

    public static List<String> fetchURL(String body) {
        return UrlExtractor.extractUrls(body);
    }

    /**
     * @return true when the message's URLs are safe (also on any error)
     */
    public static boolean identifyURLSync(Context context, String body, String address) {
        return new UrlIdentifyTask(context, address, body).check();
    }
}
