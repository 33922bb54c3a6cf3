/*
 * Groups fixed integer constants into three nested holders, by dimension, drawable and layout
 * names, so other keyboard code can read them without an instance; the outer class only serves as
 * a namespace.
 */
package com.d.a.a;

public final class KeyboardResources {

    /**
     * Dimension constants, with the qwerty and symbol entries set apart by comments. No two here
     * share a value, and their order in the source doesn't follow numeric order.
     */
    public static final class DimenResources {
        public static final int activity_horizontal_margin = 2131034188;
        public static final int activity_vertical_margin = 2131034189;

        public static final int kbd_qwerty_key_margin = 2131034222;
        public static final int tv_kbd_candidate_height = 2131034272;
        public static final int tv_kbd_height = 2131034273;
        public static final int tv_kbd_margin_content = 2131034274;
        public static final int kbd_symbol_divider = 2131034223;

        //qwerty
        public static final int qwerty_margin_hor = 2131034251;
        public static final int qwerty_margin_ver = 2131034252;
        public static final int qwerty_padding_hor = 2131034253;
        public static final int qwerty_padding_ver = 2131034254;
        public static final int qwerty_key_height = 2131034250;

        //symbol
        public static final int symbol_key_height = 2131034258;
        public static final int symbol_delete_size = 2131034257;
    }

    /**
     * Drawable constants for the symbol, qwerty and candidate areas; each value is distinct.
     */
    public static final class DrawableResources {
        public static final int kbd_symbol_bg = 2130968665;
        public static final int kbd_symbol_key_bg = 2130968666;
        public static final int kbd_symbol_key_press_bg = 2130968667;
        public static final int kbd_symbol_text = 2130968668;

        public static final int kbd_qwerty_bg = 2130968663;
        public static final int kbd_qwerty_text = 2130968664;

        public static final int kbd_candidate_bg = 2130968662;

    }

    /**
     * Holds the single layout constant, for the candidate area.
     */
    public static final class LayoutResources {
        public static final int layout_kbd_candidate = 2131296411;

    }




}
