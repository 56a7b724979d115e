/*
 * Callback interface that hands a single int value to its receiver.
 */
package cn.melvera.xin;

/** 整数值回调接口 */
public interface ValueCallback {
    void onValue(int indication);
}
