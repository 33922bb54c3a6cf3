package com.flyco.dialog.b;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stand-in for FlycoDialog's item-click listener (obfuscated name com.flyco.dialog.b.a_2), which is not served:
 * called with the clicked row of the list dialog.
 */
public interface a_2 {
    void a(AdapterView<?> parent, View view, int position, long id);
}
