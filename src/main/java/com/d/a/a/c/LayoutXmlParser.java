/*
 * Fills a layout object from an XML resource by walking start tags in document order. Keyboard
 * sets the layout-wide values, and each Row appends a new Section. Each Key or Image joins the
 * most recent Row, so items must follow their Row; other tags are ignored. The parser is closed
 * even when reading throws, and onParseFinished is not called here.
 */
package com.d.a.a.c;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.d.a.a.f.KeyboardLayoutData;
import com.ui.Item;
import com.ui.TextItemBase;
import com.ui.view.ImageItem;
import com.ui.view.TextItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a keyboard layout XML (res/xml/kbd_*.xml): a Keyboard element of Row elements of Key (text) and Image items.
 * Sizes are @dimen references or "N%p" of the screen width; colours and backgrounds are references; code is the
 * item id.
 */
public class LayoutXmlParser {

    public void parse(KeyboardLayoutData layout, int layoutId) throws XmlPullParserException, IOException {
        // The object passed in must also be a com.ui.KeyboardLayoutData, or the cast throws
        // ClassCastException.
        com.ui.KeyboardLayoutData data = (com.ui.KeyboardLayoutData) layout;
        Resources res = data.getResources();
        XmlResourceParser xml = res.getXml(layoutId);
        com.ui.KeyboardLayoutData.Section row = null;
        try {
            // Only start tags are handled and end tags are skipped, so nesting is not checked;
            // only the order of tags matters.
            for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = xml.getName();
                if ("Keyboard".equals(tag)) {
                    data.background = xml.getAttributeResourceValue(null, "background", -1);
                    data.height = size(res, xml, "height", -1);
                    // itemsHeight and defaultItemWidth default to 0 when unset rather than -1,
                    // matching the layout fields' own defaults.
                    data.itemsHeight = size(res, xml, "itemsHeight", 0);
                    data.margin = size(res, xml, "margin", -1);
                    data.padding = size(res, xml, "padding", -1);
                    data.defaultBackground = xml.getAttributeResourceValue(null, "defaultBackground", -1);
                    data.defaultTextColor = color(res, xml, "defaultTextColor");
                    // The text size is read as a plain integer, not through size, so it takes
                    // neither @dimen nor %p values.
                    data.defaultTextSize = xml.getAttributeIntValue(null, "defaultTextSize", -1);
                    data.defaultItemWidth = size(res, xml, "defaultItemWidth", 0);
                } else if ("Row".equals(tag)) {
                    row = new com.ui.KeyboardLayoutData.Section();
                    row.topSpacing = size(res, xml, "topSpacing", 0);
                    row.bottomSpacing = size(res, xml, "bottomSpacing", 0);
                    row.itemWidth = size(res, xml, "itemWidth", -1);
                    data.sections.add(row);
                } else if ("Key".equals(tag) || "Image".equals(tag)) {
                    Item item;
                    if ("Key".equals(tag)) {
                        TextItemBase text = new TextItem();
                        text.text = xml.getAttributeValue(null, "text");
                        text.textColor = color(res, xml, "textColor");
                        text.textSize = xml.getAttributeIntValue(null, "textSize", -1);
                        item = text;
                    } else {
                        ImageItem image = new ImageItem();
                        image.imageRes = xml.getAttributeResourceValue(null, "image", -1);
                        image.height = size(res, xml, "height", -1);
                        item = image;
                    }
                    // The code attribute becomes the id passed to the click listener; it is -1
                    // when absent.
                    item.id = xml.getAttributeIntValue(null, "code", -1);
                    item.width = size(res, xml, "width", -1);
                    item.backgroundRes = xml.getAttributeResourceValue(null, "background", -1);
                    // The item goes into the last Row seen.
                    row.items.add(item);
                }
            }
        } finally {
            xml.close();
        }
    }

    private static int size(Resources res, XmlResourceParser xml, String name, int unset) {
        // 0 means no reference, since resource ids are never 0.
        int id = xml.getAttributeResourceValue(null, name, 0);
        if (id != 0) {
            // A dimension reference becomes whole pixels.
            return res.getDimensionPixelSize(id);
        }
        String value = xml.getAttributeValue(null, name);
        if (value != null && value.endsWith("%p")) {
            // The "%p" suffix is stripped and the rest is parsed as a percent of the screen width:
            // at width 1080, "25%p" gives 270 and "12.5%p" gives 135.
            float percent = Float.parseFloat(value.substring(0, value.length() - 2));
            return (int) (res.getDisplayMetrics().widthPixels * percent / 100);
        }
        // With neither form present, the caller's unset value is returned.
        return unset;
    }

    private static int color(Resources res, XmlResourceParser xml, String name) {
        int id = xml.getAttributeResourceValue(null, name, 0);
        // Only a colour reference is read; a literal colour value gives no reference and so
        // returns -1.
        return id != 0 ? res.getColor(id) : -1;
    }
}
