/*
 * Splits a URL string into the part before the first "?" and a list of key/value pairs from the
 * query, keeping the original string too. The query is split on "&" and each piece at its first
 * "=", with no decoding.
 */
package cn.cydatix.online.smsapi.core;

import cn.cydatix.online.util.StringPair;

import java.util.ArrayList;
import java.util.List;

class ParsedUrl {
    private String url;
    private String path;
    private List<StringPair> params;

    public ParsedUrl(String url){
        List<StringPair> parsedParams = new ArrayList<>();
        String parsedPath = url;

        // Only the first "?" splits; with none, path is the whole URL and params stays empty.
        int queryIndex = url.indexOf("?");
        if(queryIndex > -1){
            // there is query part
            // 取出url中参数部分的string，按&分割，然后放入params
            String parsedUrl = url.substring(queryIndex + 1);
            parsedPath = url.substring(0, queryIndex);
            String[] paramsStr = parsedUrl.split("&");

            for(String paramStr : paramsStr){
                // Pieces without "=" are dropped, and only the first "=" separates, e.g.
                // "a=1&b=x=y&flag" gives (a,1) and (b,x=y) and drops flag, while "k=" yields an
                // empty value.
                int sep = paramStr.indexOf("=");
                if(sep >  -1){
                    String key = paramStr.substring(0, sep);
                    String value = paramStr.substring(sep+1);
                    StringPair kv = new StringPair();
                    kv.setKey(key);
                    kv.setValue(value);
                    parsedParams.add(kv);
                }
            }
        }

        this.url = url;
        this.path = parsedPath;
        this.params = parsedParams;
    }

    public String getPath() {
        return path;
    }

    public List<StringPair> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }
}
