/*
 * Describes one line for an external printing API: the text plus family, size, style and gravity
 * values whose types come from that API. The non-deprecated constructors fill every attribute the
 * caller leaves out with fixed defaults. Every field stays mutable through its setter, so callers
 * can build a line in one call and adjust it afterwards.
 */
package cn.com.pelribex.canyin7.print.base.bean;

import cn.weipass.a.a.c;
import cn.weipass.a.a.g;

public class WangPosPrintItemObj {

    public WangPosPrintItemObj(String item) {
        this.text = item;
        // Defaults used when only the text is given: SONG family, MEDIUM size, NORMAL style and
        // LEFT gravity; the two-argument constructor below repeats them except for size.
        this.family = g.a_2.SONG;
        this.size = g.b_2.MEDIUM;
        this.style = g.c.NORMAL;
        this.gravity = c.a_2.LEFT;
    }

    public WangPosPrintItemObj(String item, g.b_2 size) {
        this.text = item;
        this.family = g.a_2.SONG;
        this.size = size;
        this.style = g.c.NORMAL;
        this.gravity = c.a_2.LEFT;
    }

    /**
     * @deprecated use
     * {@link #WangPosPrintItemObj(String, cn.weipass.a.a.g.b_2)}
     */
    @Deprecated
    public WangPosPrintItemObj(String item, c.a_2 gravity) {
        // Keeps the same family, size and style defaults and takes only the gravity from the
        // caller.
        this.text = item;
        this.family = g.a_2.SONG;
        this.size = g.b_2.MEDIUM;
        this.style = g.c.NORMAL;
        this.gravity = gravity;
    }

    /**
     * @deprecated use
     * {@link #WangPosPrintItemObj(String, cn.weipass.a.a.g.b_2)}
     */
    @Deprecated
    public WangPosPrintItemObj(String text,
                               g.a_2 family,
                               g.b_2 size,
                               g.c style,
                               c.a_2 gravity) {
        // No defaults are applied here, so any argument passed as null stays null in its field.
        this.text = text;
        this.family = family;
        this.size = size;
        this.style = style;
        this.gravity = gravity;
    }

    /**
     * 打印内容
     */
    private String text;
    /**
     * 字体
     */
    private g.a_2 family;
    /**
     * 字号
     */
    private g.b_2 size;
    /**
     * 样式
     */
    private g.c style;
    /**
     * 对齐设置
     */
    private c.a_2 gravity;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public g.a_2 getFamily() {
        return family;
    }

    public void setFamily(g.a_2 family) {
        this.family = family;
    }

    public g.b_2 getSize() {
        return size;
    }

    public void setSize(g.b_2 size) {
        this.size = size;
    }

    public g.c getStyle() {
        return style;
    }

    public void setStyle(g.c style) {
        this.style = style;
    }

    public c.a_2 getGravity() {
        return gravity;
    }

    public void setGravity(c.a_2 gravity) {
        this.gravity = gravity;
    }


}
