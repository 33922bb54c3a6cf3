package android.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the vendor framework printer (android.device.PrinterManager, not part of the Android SDK). Texts
 * drawn on the page are kept until printPage, which moves them to {@link #printed} and answers 0 (printed).
 */
public class PrinterManager {

    /** everything printed, one entry per drawn text */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private final List<String> page = new ArrayList<String>();

    public int setupPage(int width, int height) {
        page.clear();
        return 0;
    }

    public int clearPage() {
        page.clear();
        return 0;
    }

    /** draws a text at y and returns the height it takes: one font size per line */
    public int drawTextEx(String text, int x, int y, int width, int height, String fontName, int fontSize,
                          int rotate, int style, int format) {
        page.add(text);
        return text.split("\n", -1).length * fontSize;
    }

    public int printPage(int rotate) {
        printed.addAll(page);
        page.clear();
        return 0;
    }
}
