/*
 * Holds one banner entry; an item is created through the nested Builder, which takes rank, image
 * URL and open URL up front, takes the other fields through chained setters, and has build() copy
 * them into a new item. The fields are package-private, so other classes in this package read them
 * directly (the adapter reads imageUrl). equals and hashCode look only at imageUrl, openUrl,
 * advertId and beginTime.
 */
package cn.cydatix.online.smsapi.app.banner;

public class BannerItem {
    int rank;
    String imageUrl;
    String openUrl;
    String openType;
    String source;
    int advertId;
    long beginTime;

    /**
     * Copies each builder value, so later setter calls on the same builder do not change an item
     * that was already built.
     */
    public BannerItem(Builder builder) {
        rank = builder.rank;
        imageUrl = builder.imageUrl;
        openUrl = builder.openUrl;
        openType = builder.openType;
        source = builder.source;
        advertId = builder.advertId;
        beginTime = builder.beginTime;
    }

    public int getRank() {
        return rank;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getOpenType() {
        return openType;
    }

    public String getSource() {
        return source;
    }

    public int getAdvertId() {
        return advertId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BannerItem that = (BannerItem) o;

        // Rank, openType and source are not compared, so items that differ only in those count as
        // equal; hashCode uses the same four fields, which keeps the two methods consistent.
        if (advertId != that.advertId) return false;
        if (beginTime != that.beginTime) return false;
        if (!imageUrl.equals(that.imageUrl)) return false;
        // Two null openUrls are equal; a null and a non-null openUrl are not.
        return !(openUrl != null ? !openUrl.equals(that.openUrl) : that.openUrl != null);

    }

    @Override
    public int hashCode() {
        int result = imageUrl.hashCode();
        result = 31 * result + (openUrl != null ? openUrl.hashCode() : 0);
        result = 31 * result + advertId;
        // Folds the 64-bit time into an int by XORing its high and low halves, the same mixing
        // that Long.hashCode uses.
        result = 31 * result + (int) (beginTime ^ (beginTime >>> 32));
        return result;
    }

    public static class Builder {
        private int rank;
        private String imageUrl;
        private String openUrl;
        private String openType;
        private String source;
        private int advertId;
        private long beginTime;

        /**
         * Unless their setters are called, advertId and beginTime stay 0 and openType and source
         * stay null.
         */
        public Builder(int rank, String imageUrl, String openUrl) {
            this.rank = rank;
            this.imageUrl = imageUrl;
            this.openUrl = openUrl;
        }

        public Builder setAdvertId(int advertId) {
            this.advertId = advertId;
            return this;
        }

        public Builder setBeginTime(long beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public Builder setOpenType(String openType) {
            this.openType = openType;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new item holding the builder's current
         * values.
         */
        public BannerItem build() {
            return new BannerItem(this);
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }
    }
}
