/*
 * Shared one-element default arrays: the name "无" and the integer 0.
 */
package cn.com.pelribex.canyin7;

public final class DefaultValues {
    public static final String[] defaultNames = {"无"};
    public static final int[] defaultInts = {0};
}
