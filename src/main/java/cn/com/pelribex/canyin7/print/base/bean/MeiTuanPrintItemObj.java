/*
 * Holds one line of printable text together with its horizontal offset, font type and font scale,
 * as a mutable value that print code can build in one call and read back through getters.
 */
package cn.com.pelribex.canyin7.print.base.bean;

public class MeiTuanPrintItemObj {

    public MeiTuanPrintItemObj(String item) {
        // Delegates with offset 0, font type 2 and font scale 1, so only the text varies.
        this(0, 2, 1, item);
    }

    public MeiTuanPrintItemObj(int fontScale, String item) {
        // Same defaults as the one-argument constructor except that the caller picks the scale.
        this(0, 2, fontScale, item);

    }

    public MeiTuanPrintItemObj(int offset, int fontType, int fontScale, String content) {

        this.offset = offset;
        this.fontType = fontType;
        this.fontScale = fontScale;
        // Each ASCII percent sign becomes the full-width ％, so a content of "10%" is stored as
        // "10％"; a null content throws here, and setContent stores its argument without this
        // substitution.
        this.content = content.replace("%", "％");
    }

    /**
     * 横向间距
     */
    private int offset;
    /**
     * 字体样式
     */
    private int fontType;
    /**
     * 字体大小
     */
    private int fontScale;
    /**
     * 字内容
     */
    private String content;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getFontScale() {
        return fontScale;
    }

    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
