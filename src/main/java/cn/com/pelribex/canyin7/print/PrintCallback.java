/*
 * Receives a print job's outcome: an error with its printer, success, or cancellation.
 */
package cn.com.pelribex.canyin7.print;

import cn.com.pelribex.canyin7.print.driver.BasePrinter;

public interface PrintCallback {
    void onError(BasePrinter printer, String message);

    void onSuccess();

    void onCancel();
}
