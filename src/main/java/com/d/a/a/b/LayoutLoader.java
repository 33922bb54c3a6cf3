/*
 * Builds keyboard layout data by parsing a layout id into a new layout object, using one lazily
 * created parser that is reused across calls.
 */
package com.d.a.a.b;

import android.content.Context;

import com.d.a.a.c.LayoutXmlParser;
import com.d.a.a.f.KeyboardLayoutData;
import com.ui.view.KeyboardLayoutImpl;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 键盘布局数据提供类
 */
public class LayoutLoader {

    private LayoutXmlParser parser;

    /**
     * 加载布局
     */
    public KeyboardLayoutData loadLayout(Context context, int layoutId) {
        final KeyboardLayoutData layout = new KeyboardLayoutImpl(context);
        if (parser == null) {
            parser = new LayoutXmlParser();
        }
        try {
            // On a parse error the trace is printed and the partly filled layout is returned
            // without onParseFinished.
            parser.parse(layout, layoutId);
            layout.onParseFinished();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return layout;
    }
}
