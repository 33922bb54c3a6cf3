/*
 * Package-private ReceiptBuilder subclass that only passes its ColumnFormatter to the parent
 * constructor.
 */
package cn.com.pelribex.canyin7.print.receipt;

class DefaultPrintParser extends ReceiptBuilder {

    protected DefaultPrintParser(ColumnFormatter columnFormatter) {
        super(columnFormatter);
    }
}
