/*
 * Immutable text and size for one UMS line, reusing PrintItemBean's fontSize enum; there is no
 * default here, so the size is exactly what the constructor got.
 */
package cn.com.pelribex.canyin7.print.base.bean;

/**
 * 银商(UMS)打印的一行：文字和字号
 */
public class UmsPrintItem {

    private String text;
    private PrintItemBean.fontSize size;

    public UmsPrintItem(String text, PrintItemBean.fontSize size) {
        this.text = text;
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public PrintItemBean.fontSize getSize() {
        return size;
    }
}
