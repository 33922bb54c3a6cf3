/*
 * Shows a system settings menu in which each row opens another screen. The network, function,
 * about and device rows start their screen with an explicit intent and a push-right transition.
 * Database update is started for a result, and feedback opens through openActivity. Views are
 * bound and the title set before listeners attach, and the class keeps no state beyond its view
 * fields. Leaving by either back path only finishes the activity.
 */
package cn.com.pelribex.canyin7.server.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.server.FeedBackActivity;
import cn.com.pelribex.canyin7.server.Mob_DB_Update;

import com.stats.agent.StatisticsAgent;

public class Mob_Setting_System extends TCSLActivity {

    private RelativeLayout networkRow;
    private RelativeLayout functionRow;
    private RelativeLayout dbUpdateRow;
    private RelativeLayout aboutRow;
    private RelativeLayout deviceTypeRow;
    private TextView titleText;
    private RelativeLayout feedBackRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_setting_system);
        bindViews();
        setListeners();
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tv_title);

        networkRow = (RelativeLayout) findViewById(R.id.rl_network);
        functionRow = (RelativeLayout) findViewById(R.id.rl_function);
        dbUpdateRow = (RelativeLayout) findViewById(R.id.rl_dbupdate);
        aboutRow = (RelativeLayout) findViewById(R.id.rl_about);
        deviceTypeRow = (RelativeLayout) findViewById(R.id.rl_device_type);

        // The title is set once here, and nothing else on this screen changes it.
        titleText.setText(getResources().getString(R.string.MobSetting));
        feedBackRow = (RelativeLayout) findViewById(R.id.rl_feed_back);
    }

    private void setListeners() {
        // Each navigating row follows the same steps: build the explicit intent, start it, then
        // override the transition so the push-right animation applies to the switch just started.
        networkRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent toNetworkSetting_Mob = new Intent();
                toNetworkSetting_Mob.setClass(Mob_Setting_System.this,
                        Mob_Setting_Network.class);
                startActivity(toNetworkSetting_Mob);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        functionRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent toFunctionSetting_Mob = new Intent();
                toFunctionSetting_Mob.setClass(Mob_Setting_System.this,
                        Mob_Setting_Function.class);
                startActivity(toFunctionSetting_Mob);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        dbUpdateRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent toDBUpdate = new Intent();
                toDBUpdate.setClass(Mob_Setting_System.this,
                        Mob_DB_Update.class);
                // Request code 1 identifies this launch in any result delivered back to this
                // activity.
                startActivityForResult(toDBUpdate, 1);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                
            }
        });

        aboutRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 事件统计
                StatisticsAgent.onEvent(Mob_Setting_System.this,
                        "setting_network_app");
                // The statistics event is logged on every tap of this row, before the navigation
                // starts.
                Intent toAboutSetting_Mob = new Intent();
                toAboutSetting_Mob.setClass(Mob_Setting_System.this,
                        Mob_Setting_About.class);
                startActivity(toAboutSetting_Mob);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        deviceTypeRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent toDeviceSetting_Mob = new Intent();
                toDeviceSetting_Mob.setClass(Mob_Setting_System.this,
                        Mob_Setting_Device.class);
                startActivity(toDeviceSetting_Mob);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

            }
        });

        feedBackRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the other rows, this one goes through openActivity and sets no transition
                // here.
                openActivity(FeedBackActivity.class);
            }
        });
    }

    // 功能返回
    public void backClick(View view) {
        // Only finishes; there is no transition override or reporting, unlike the print settings
        // page.
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the key-down of back, then still passes the event to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
