/*
 * Fragment base that binds its host context on attach and reports page start and end to a
 * statistics agent. It also opens activities for a result with a slide transition.
 */
package cn.com.pelribex.canyin7;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.stats.agent.StatisticsAgent;

public class BaseFragment extends Fragment {
    protected Activity activity;
    protected AppSession app;
    protected Context context;

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        bindContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 on, this skips binding, because onAttach(Context) binds instead.
        if (Build.VERSION.SDK_INT < 23) {
            bindContext(activity);
        }
    }

    protected void bindContext(Context context) {
        this.context = context;
        // Throws ClassCastException if the host context is not an Activity.
        this.activity = (Activity) context;
        this.app = TCSLApplication.getInstance().getAppConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runtime subclass name labels the page, and onPause ends that same name.
        StatisticsAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd(getClass().getSimpleName());
    }

    protected void startActivityWithTransition(Class cls, int req) {
        // Throws NullPointerException unless attach has already set activity.
        startActivityForResult(new Intent(this.activity, cls), req);
        this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
