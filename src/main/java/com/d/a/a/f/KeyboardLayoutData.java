package com.d.a.a.f;

/**
 * A keyboard layout that LayoutLoader fills with LayoutXmlParser (com.ui.view.KeyboardLayoutImpl).
 */
public interface KeyboardLayoutData {

    /**
     * Called once the whole layout XML is read, to build the keys.
     */
    void onParseFinished();
}
