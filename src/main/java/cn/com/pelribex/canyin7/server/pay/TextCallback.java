/*
 * Callback interface that hands one String result to onResult.
 */
package cn.com.pelribex.canyin7.server.pay;

public interface TextCallback {
    void onResult(String result);
}
