package com.d.a.a.a;

/**
 * 键盘事件监听回调
 * <p>
 * 1. 键盘切换回调{@link #onSwitch()}, 通知外部切换键盘
 * </p>
 * <p>
 * 2. 点击完成回调 {@link #onDone(String)}, 点击完成按钮后的回调, 用输出目前输入值
 * </p>
 */
public interface KeyboardListener {

    /**
     * result is the text entered at the moment Done is pressed.
     */
    void onDone(String result);

    void onSwitch();
}
