/*
 * Reports each fragment's page start on resume and page end on pause, named by the concrete
 * subclass's simple name.
 */
package cn.com.pelribex.canyin7;

import android.support.v4.app.Fragment;

import com.stats.agent.StatisticsAgent;

public class TCSLFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
