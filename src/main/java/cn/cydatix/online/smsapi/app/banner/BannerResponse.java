package cn.cydatix.online.smsapi.app.banner;

import java.util.ArrayList;

/**
 * The banner list reply: its code and message, the banners to show (null when there are none) and
 * the server time.
 */
public class BannerResponse {
    private String code;
    private String message;
    private ArrayList<BannerItem> bannerList;
    private long nowTime;

    public BannerResponse(String code, String message, ArrayList<BannerItem> bannerList, long nowTime) {
        this.code = code;
        this.message = message;
        this.bannerList = bannerList;
        this.nowTime = nowTime;
    }
}
