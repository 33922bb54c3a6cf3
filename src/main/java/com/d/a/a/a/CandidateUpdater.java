/*
 * Callback to show or refresh candidates for a field's text and cursor.
 */
package com.d.a.a.a;

import android.widget.EditText;

public interface CandidateUpdater {

    /**
     * 显示/ 刷新 candidate
     */
    void updateCandidates(EditText editText, String inputText, int cursor);
}
