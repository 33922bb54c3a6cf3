/*
 * Holds fixed integer values in two nested classes: named dimension identifiers, and integer
 * arrays paired with index constants that select entries from them. Nothing is computed. Code
 * elsewhere reads the values by name. Each array's element order must stay in step with its index
 * constants.
 */
package android.support.v7.d;

public final class a_2 {
    /**
     * Named dimension identifiers. All but three are compile-time constants, which the compiler
     * copies into any class that reads them.
     */
    public static final class Dimen {
        public static final int compat_button_inset_horizontal_material = 2131034196;
        public static final int compat_button_inset_vertical_material = 2131034197;
        public static final int compat_button_padding_horizontal_material = 2131034198;
        public static final int compat_button_padding_vertical_material = 2131034199;
        public static final int compat_control_corner_material = 2131034200;
        /**
         * This field and the next two are assigned in the static block, not inline, so they are
         * not compile-time constants. Readers fetch them at run time, and that first initializes
         * this nested class.
         */
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034218;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131034219;
        public static final int item_touch_helper_swipe_escape_velocity = 2131034220;
        public static final int notification_action_icon_size = 2131034234;
        public static final int notification_action_text_size = 2131034235;
        public static final int notification_big_circle_margin = 2131034236;
        public static final int notification_content_margin_start = 2131034237;
        public static final int notification_large_icon_height = 2131034238;
        public static final int notification_large_icon_width = 2131034239;
        public static final int notification_main_column_padding_top = 2131034240;
        public static final int notification_media_narrow_margin = 2131034241;
        public static final int notification_right_icon_size = 2131034242;
        public static final int notification_right_side_padding_top = 2131034243;
        public static final int notification_small_icon_background_padding = 2131034244;
        public static final int notification_small_icon_size_as_large = 2131034245;
        public static final int notification_subtext_size = 2131034246;
        public static final int notification_top_pad = 2131034247;
        public static final int notification_top_pad_large_text = 2131034248;

        static {
            fastscroll_default_thickness = 2131034206;
            fastscroll_margin = 2131034207;
            fastscroll_minimum_range = 2131034208;
        }
    }

    /**
     * A constant named Array_attr gives the position of attr's entry in Array. For example,
     * FontFamilyFont_fontWeight is 2, the third slot of FontFamilyFont.
     */
    public static final class Styleable {
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        /**
         * FontFamilyFont indices run from 0 to 2 and FontFamily indices from 0 to 5. These match
         * array lengths of three and six.
         */
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * These eleven indices and all three arrays are set in the static block, so they are not
         * compile-time constants.
         */
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;
        public static final int[] RecyclerView;

        static {
            RecyclerView_android_descendantFocusability = 1;
            RecyclerView_android_orientation = 0;
            RecyclerView_fastScrollEnabled = 2;
            RecyclerView_fastScrollHorizontalThumbDrawable = 3;
            RecyclerView_fastScrollHorizontalTrackDrawable = 4;
            RecyclerView_fastScrollVerticalThumbDrawable = 5;
            RecyclerView_fastScrollVerticalTrackDrawable = 6;
            RecyclerView_layoutManager = 7;
            RecyclerView_reverseLayout = 8;
            RecyclerView_spanCount = 9;
            RecyclerView_stackFromEnd = 10;
            // The index constants depend on this element order. Swapping two entries would make
            // FontFamily_fontProviderQuery, which is 5, select the wrong value.
            FontFamily = new int[]{2130837638, 2130837639, 2130837640, 2130837641, 2130837642, 2130837643};
            FontFamilyFont = new int[]{2130837636, 2130837644, 2130837645};
            // Eleven entries cover RecyclerView indices 0 through 10. For example,
            // RecyclerView_spanCount, which is 9, reads the tenth entry.
            RecyclerView = new int[]{16842948, 16842993, 2130837631, 2130837632, 2130837633, 2130837634, 2130837635,
                    2130837677, 2130837772, 2130837795, 2130837841};
        }
    }
}
