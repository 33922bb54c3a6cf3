/*
 * Callback interface that receives one int result.
 */
package cn.com.pelribex.canyin7.callback;

public interface IntCallback {
    void onResult(int i);
}
