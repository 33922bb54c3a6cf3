package com.d.a.a.a;

import android.widget.EditText;

/**
 * 键盘View展示
 * <p>
 * 1. 每种键盘的配置 {@link #setConfig(KeyboardConfig)}
 * </p>
 * <p>
 * 2. candidate {@link #setCandidates(int[], int)} {@link #setCandidateListener(CandidateListener)},
 * 更新Candidate 区域, 并对点击事件设置监听器
 * </p>
 */
public interface KeyboardView {

    void setCandidates(int[] candidates, int size);

    /**
     * 展示键盘
     */
    void show();

    /**
     * 关闭键盘
     */
    void hide();


    void reset();

    /**
     * This binds only the view. KeyboardController binds the InputHandler separately, through
     * bindInputField.
     */
    void bindEditText(EditText editText);

    void setCandidateListener(CandidateListener candidateListener);

    /**
     * KeyboardController.setConfig gives the InputHandler the same config object.
     */
    void setConfig(KeyboardConfig config);

    boolean isShowing();

    /**
     * 切换键盘
     */
    void switchLayout();

}
