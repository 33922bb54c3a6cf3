package cn.com.pelribex.canyin7;

import android.support.v4.app.Fragment;

public class TCSLFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        com.g.a.b_2.a(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        com.g.a.b_2.b(this.getClass().getSimpleName());
    }
}
