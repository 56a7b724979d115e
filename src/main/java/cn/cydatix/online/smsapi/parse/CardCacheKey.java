package cn.cydatix.online.smsapi.parse;

/**
 * LruCache key of the card and port caches: port, message text (null for port data), province
 * and message date.
 */
class CardCacheKey {
    private final String port;
    private final String smsText;
    private final String province;
    private final long messageDate;

    CardCacheKey(String port, String smsText, String province, long messageDate) {
        this.port = port;
        this.smsText = smsText;
        this.province = province;
        this.messageDate = messageDate;
    }

    public String getPort() {
        return port;
    }

    public String getSmsText() {
        return smsText;
    }

    public long getMessageDate() {
        return messageDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CardCacheKey)) return false;
        CardCacheKey k = (CardCacheKey) o;
        return messageDate == k.messageDate && same(port, k.port) && same(smsText, k.smsText) && same(province, k.province);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[]{port, smsText, province, messageDate});
    }
}
