/*
 * Shows the mob_largess_order layout. In onCreate it binds the return button, confirm button and
 * marquee title to fields, running view, data and listener setup in that order.
 */
package cn.com.pelribex.canyin7.server;

import android.os.Bundle;
import android.widget.Button;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.utils.MarqueeText;

public class Mob_Largess_Order extends TCSLActivity {

    private Button returnButton;
    private Button confirmButton;
    private MarqueeText titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_largess_order);
        // initViews runs first so the view fields are set before the later setup steps.
        this.initViews();
        this.initData();
        this.initListeners();


    }

    private void initViews() {
        returnButton = (Button) findViewById(R.id.btn_return);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        titleText = (MarqueeText) findViewById(R.id.tv_title);

    }

    private void initData() {


    }

    private void initListeners() {

    }

}
