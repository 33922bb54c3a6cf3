/*
 * Callback interface that receives one String result.
 */
package cn.com.pelribex.canyin7.callback;

public interface StringCallback {
    void onResult(String str);
}
