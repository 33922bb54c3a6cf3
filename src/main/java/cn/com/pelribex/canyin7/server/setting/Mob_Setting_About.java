/*
 * Shows an About screen with a title and the app's version name, and closes it with a slide
 * animation from either the back key or backClick.
 */
package cn.com.pelribex.canyin7.server.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;

/**关于界面
 * @ClassName: Mob_Setting_About
 */
public class Mob_Setting_About extends TCSLActivity {

    private TextView versionText;
    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_setting_about);
        versionText = (TextView) findViewById(R.id.tv_version);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.SettingAbout));
        // The version line is the MobVersion string with the session's version name appended
        // directly, with no separator added.
        versionText.setText(getResources().getString(R.string.MobVersion) +  appSession.getAppVersionName());
    }

    /**
     * Public with a View parameter so it can serve as a click handler; it runs the same finish and
     * animation as the back key.
     */
    public void backClick(View view) {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // The back key finishes on key-down, and the event still reaches super afterwards.
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
