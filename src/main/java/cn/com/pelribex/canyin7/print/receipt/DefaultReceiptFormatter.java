/*
 * Adds nothing to ReceiptBuilder; its protected constructor only hands the layout up.
 */
package cn.com.pelribex.canyin7.print.receipt;

public class DefaultReceiptFormatter extends ReceiptBuilder {

    protected DefaultReceiptFormatter(ColumnFormatter layout){
        super(layout);
    };

}
