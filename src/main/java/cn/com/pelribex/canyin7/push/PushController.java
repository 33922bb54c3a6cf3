/*
 * Lets a holder free a push component's resources through release().
 */
package cn.com.pelribex.canyin7.push;

public interface PushController {
    /**释放资源*/
    void release();
}
