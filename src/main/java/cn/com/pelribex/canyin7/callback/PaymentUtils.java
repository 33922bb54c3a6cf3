/*
 * Back-key helpers: visible Checkable fragments get the first say, and if none takes the key, the
 * fragment back stack is popped when it has entries.
 */
package cn.com.pelribex.canyin7.callback;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * 结算界面的返回键处理：显示中的 Checkable 片段 check() 为 true 时由片段自己处理返回。
 */
public class PaymentUtils {

    /**
     * 有显示中的片段拦截返回时为 true。
     */
    public static boolean isPaymentInProgress(Activity activity) {
        // The activity must be a FragmentActivity, or the cast throws ClassCastException.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            // Hidden fragments are never asked; the first visible one whose check() returns true
            // ends the loop.
            if (fragment instanceof Checkable && fragment.isVisible() && ((Checkable) fragment).check()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 片段拦截返回，或者弹出回退栈中的片段时为 true。
     */
    public static boolean interceptBack(Activity activity) {
        if (isPaymentInProgress(activity)) {
            return true;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, so the pop happens after this returns true.
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
