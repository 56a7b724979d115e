package cn.melvera.xin.util;

/**
 * Addresses used by the analytics upload (log.DaService), built like every address of the app from
 * the system property {@code smsplus.server} (see {@link ConfigConstants}).
 */
public final class ResByteArray {

    /** Upload of the encrypted analytics records (form field daRecord). */
    public static final byte[] BYTE_URL_UP_DA_FILE = ConfigConstants.url("/app/up_da_file");
    /** May analytics be uploaded over a mobile network: returnCode 200, data 0 = Wi-Fi only. */
    public static final byte[] BYTE_URL_CHECK_UPLOAD_NETWORK = ConfigConstants.url("/app/check_upload_network");

    private ResByteArray() {
    }
}
