/*
 * Mutable pair of two strings; the no-argument constructor leaves key and value null.
 */
package cn.cydatix.online.util;

public class StringPair {
    private String key;
    private String value;

    public StringPair() {
    }

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
