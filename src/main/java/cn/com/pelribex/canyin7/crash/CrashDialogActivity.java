/*
 * Shows a crash message passed in under the "key_msg" extra and offers one way out. The confirm
 * button starts MobileMain in a new task and closes this screen, and the cancel button is hidden.
 * bindViews must run before setupConfirmButton and the text assignment, because both use the
 * fields it sets.
 */
package cn.com.pelribex.canyin7.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.MobileMain;

public class CrashDialogActivity extends Activity {

    private TextView infoText;
    private Button confirmButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tcsl);
        bindViews();
        setupConfirmButton();

        // The message comes from CrashService.showCrashDialog, which stores it under this same
        // key.
        infoText.setText(getIntent().getStringExtra("key_msg"));
        cancelButton.setVisibility(View.GONE);
    }

    private void setupConfirmButton() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(CrashDialogActivity.this, MobileMain.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CrashDialogActivity.this.startActivity(mainIntent);
                // Finishing after the start means this dialog is not left behind the restarted
                // main screen.
                CrashDialogActivity.this.finish();
            }
        });
    }

    private void bindViews() {
        infoText = (TextView) findViewById(R.id.info);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);
    }

}
