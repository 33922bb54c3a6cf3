package com.d.a.a.a;

/**
 * 键盘配置定义
 * <p>
 * 控制器通过 setConfig 将 {@link KeyboardConfig} 同时设置给 {@link KeyboardView} 和 {@link InputHandler}
 * </p>
 */
public interface KeyboardConfig {

    int getLayout();

    /**
     * 输入键盘类型, 标识键盘按钮的行为
     */
    int getInputType();

    int getCandidateCount();

    /**
     * Upper length bound. Once the text reaches it, further text keys are ignored.
     */
    int getMaxLength();

    boolean isEditable();

}
