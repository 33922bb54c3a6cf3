/*
 * Holds one printable line as text plus title, bold and size settings. The four constructors fill
 * in progressively more of them, and only the size can change after construction, through setSize.
 */
package cn.com.pelribex.canyin7.print.base.bean;

/**
 * 一行打印内容：文字、是否标题、是否加粗、字号
 */
public class PrintItemBean {

    public enum fontSize {
        normal, big
    }

    private String text;
    private boolean title;
    private boolean bold;
    /**
     * Starts at normal, so the three shorter constructors print at normal size; the four-argument
     * constructor overwrites it with whatever it is given.
     */
    private fontSize size = fontSize.normal;

    public PrintItemBean(String text) {
        this.text = text;
    }

    public PrintItemBean(String text, boolean title) {
        this.text = text;
        this.title = title;
    }

    public PrintItemBean(String text, boolean title, boolean bold) {
        this.text = text;
        this.title = title;
        this.bold = bold;
    }

    public PrintItemBean(String text, boolean title, boolean bold, fontSize size) {
        this.text = text;
        this.title = title;
        this.bold = bold;
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public boolean isTitle() {
        return title;
    }

    public fontSize getSize() {
        return size;
    }

    public void setSize(fontSize size) {
        this.size = size;
    }
}
