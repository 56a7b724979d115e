package cn.cydatix.online.util;

/**
 * The SDK's server addresses. Every one is built from a single base address, the Java system
 * property {@code smsplus.server} (default {@code http://127.0.0.1:8086}, the local stand-in in
 * stubs/server), read once when this class loads. Callers turn them into text with
 * {@code new String(X)}, hence byte arrays. A URL the server sends later (ApiUrlUpdater, stored
 * in preferences) still overrides the defaults here.
 */
public final class ConfigConstants {

    /** The base address without a trailing slash, e.g. "http://127.0.0.1:8086". */
    public static final String SERVER_BASE = readBase();

    /** Interface-address list (ApiUrlUpdater; pref url_api_address, id 7). */
    public static final byte[] DEFAULT_API_ADDRESS = url("/sdk/api_address");
    /** Card templates of a sender port (SmsModelLoader; id 3). */
    public static final byte[] DEFAULT_SMS_MODEL_URL = url("/sdk/sms_model");
    /** Sender/port info with menus (SmsServerFetcher; id 2). */
    public static final byte[] DEFAULT_SMS_SERVER_URL = url("/sdk/sms_server");
    /** Sender search by keyword (ServerSearcher; id 4). */
    public static final byte[] SERVER_SEARCHER_URL = url("/sdk/server_searcher");
    /** Messages fetched by bill id (SmsSender.receiveViaHttp; id 10). */
    public static final byte[] DEFAULT_RECEIVE_SMS_URL = url("/sdk/receive_sms");
    /** Company info by Id (CompanyInfoThread; id 20). */
    public static final byte[] COMPANY_INFO_URL_DEFAULT = url("/sdk/company_info");
    /** NPS survey text (NpsTextFetcher; id 22). */
    public static final byte[] NPS_TEXT_URL = url("/sdk/nps_text");
    /** Recognition scenes for unmatched SMS (RecognizeClient; id 48). */
    public static final byte[] RECOGNIZE_REGEX_DEFAULT = url("/sdk/auto_recognize_regex");
    /** Network policy of the cache refresh (NetStateChecker "CacheService"; id 49). */
    public static final byte[] ALLOW_UPDATE_CACHE_NET_STATE_URL = url("/sdk/net_state/update_cache");
    /** Network policy of the log upload (NetStateChecker "DaService"; id 50). */
    public static final byte[] ALLOW_UPLOAD_LOG_NET_STATE_URL = url("/sdk/net_state/upload_log");
    /** Own phone number lookup; the caller appends "p=" + ICCID, so it ends in '?' (PhoneNumberFetcher). */
    public static final byte[] PHONE_FETCH_URL = url("/sdk/phone?");
    /** Order-record upload, JSON POST (ChopOrderDataManager). */
    public static final byte[] CHOP_ORDER_URL = url("/sdk/chop_order");
    /** Does a port support the SMS true check (SmsRequestThread; id 30). */
    public static final byte[] DEFAULT_URL_SUPPORT = url("/sdk/support_real");
    /** SMS true check (SmsRequestThread; id 29). */
    public static final byte[] DEFAULT_URL_CHECK_SMS = url("/sdk/check_sms_real");
    /** Popup sender rule (PortRegularManager; id 46). */
    public static final byte[] DEFAULT_PORT_REGULAR_URL = url("/sdk/port_match_regular");
    /** Version and download address of the regular-expression file (RegularDatabase; id 42). */
    public static final byte[] REGULAR_VERSION_URL = url("/sdk/regular_version");
    /** Version and download address of the suspicious-call library (CallManagerImpl; id 28). */
    public static final byte[] CALL_VERSION_URL = url("/sdk/call_version");
    /** Statistics upload (core.DaService; the server also sends it as id 8, url_up_da_file). */
    public static final byte[] UP_DA_FILE_URL = url("/sdk/up_da_file");
    /** Hot-patch version check (HotPatch.requestUpdate). */
    public static final byte[] updateUrl = url("/sdk/hotpatch");
    /** Banner list (BannerManager; id 43). */
    public static final byte[] defaultBannerUrl = url("/sdk/banner_list");
    /** Web page: about (MessageMenuActivity default page). */
    public static final byte[] DEFAULT_ABOUT_URL = url("/page/about");
    /** Web page: anti-fraud guide, menu of a reported card (CardDataProvider). */
    public static final byte[] ANTI_FRAUD_URL = url("/page/antifraud?from=card");
    /** Web page: anti-fraud guide, menu of the fraud list (FraudActivity) and card menu after a report (MenuPresenterImpl). */
    public static final byte[] FRAUD_TIPS_URL = url("/page/antifraud?from=fraud_list");
    /** Web page: anti-fraud guide from the identify-record dialog (SmsIdentifyRecordActivity). */
    public static final byte[] IDENTIFY_ANTI_FRAUD_URL = url("/page/antifraud?from=identify");
    /** SMS sender number of the service's command messages (SmsResponseService); not a URL. */
    public static final byte[] COMMAND_ADDRESS = "10690571234".getBytes();

    private ConfigConstants() {
    }

    private static String readBase() {
        String base = System.getProperty("smsplus.server", "http://127.0.0.1:8086").trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    private static byte[] url(String path) {
        return (SERVER_BASE + path).getBytes();
    }
}
