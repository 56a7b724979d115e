package cn.melvera.xin.util;

/**
 * The app's server addresses and web pages. Every one is built from a single base address, the
 * Java system property {@code smsplus.server} (default {@code http://127.0.0.1:8086}, the local
 * stand-in in stubs/server), read once when this class loads. Callers use {@code new String(X)},
 * hence byte arrays.
 */
public final class ConfigConstants {

    /** The base address without a trailing slash, e.g. "http://127.0.0.1:8086". */
    public static final String SERVER_BASE = readBase();

    /** Web page: privacy policy (GuideActivity). */
    public static final byte[] privacyPolicyUrl = url("/page/privacy");
    /** Web page: privacy policy (AboutFragment). */
    public static final byte[] PRIVACY_POLICY_URL = privacyPolicyUrl;
    /** Reminder scenes 200001-200007 (SceneLoader), JSON. */
    public static final byte[] SCENES_URL = url("/app/scenes");
    /** Web page: feature evaluation from the settings screen (SettingsFragment). */
    public static final byte[] EVALUATE_SETTINGS_URL = url("/page/evaluate?from=settings");
    /** Web page: feature evaluation from the reminder tab (ClipFragment). */
    public static final byte[] EVALUATE_CLIP_URL = url("/page/evaluate?from=clip");
    /** Web page: feature evaluation from the SMS list (SmsManageFragment). */
    public static final byte[] EVALUATE_SMS_URL = url("/page/evaluate?from=sms");
    /** Train timetable, form POST trainNo, HTML reply (TrainScheduleActivity). */
    public static final byte[] TRAIN_SCHEDULE_URL = url("/app/train_schedule");
    /** Web page of the month-end promotional push (push.PromoPushScheduler). */
    public static final byte[] PROMO_PAGE_URL = url("/page/service?from=promo");
    /** App update check, form POST, JSON reply with the APK address (update.UpdateCheckTask). */
    public static final byte[] UPDATE_CHECK_URL = url("/app/update_check");

    private ConfigConstants() {
    }

    private static String readBase() {
        String base = System.getProperty("smsplus.server", "http://127.0.0.1:8086").trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    static byte[] url(String path) {
        return (SERVER_BASE + path).getBytes();
    }
}
