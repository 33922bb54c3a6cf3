/*
 * Callback interface that receives a single true or false result.
 */
package cn.com.pelribex.canyin7.callback;

public interface BooleanCallback {
    void onResult(boolean result);
}
