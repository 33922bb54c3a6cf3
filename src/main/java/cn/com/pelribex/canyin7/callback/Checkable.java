/*
 * A single method that reports whether a condition holds at the moment it is called.
 */
package cn.com.pelribex.canyin7.callback;

public interface Checkable {

    boolean check();

}
