/*
 * A single-method listener; implementers receive the text as one String.
 */
package com.d.a.a.a;

/**
 * 输入内容变化监听, told the whole text after each key.
 */
public interface TerminalInfo {

    void onInputChanged(String text);
}
