/*
 * Edits the server address and communication timeout, and registers the device with the server to
 * obtain a device code. initData fills the fields from the app session, writing a default port
 * when the stored one is empty. Timeout edits are saved as they are typed, while IP and port are
 * saved only when connect is pressed and validation passes. connectDevice sends a RegRequest
 * through ServiceClient and updates the shown device code and the session on success or on a final
 * failure. Leaving the screen is blocked while the timeout field is blank.
 */
package cn.com.pelribex.canyin7.server.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.RegRequest;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.IpUtils;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;

import com.stats.agent.StatisticsAgent;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**通信界面
 * @ClassName: Mob_Setting_Network
 */
public class Mob_Setting_Network extends TCSLActivity {

    private EditText ipEdit;
    private TextView devInfoText;
    private TextView portText;
    private ConfirmDialog messageHelper;//dialog
    private EditText timeoutEdit;
    private TextView devIdText;
    private Button connectButton;
    private TextView titleText;
    /**
     * Created with the activity and handed to ServiceClient along with the session.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_setting_normal);

        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        ipEdit = (EditText) findViewById(R.id.et_ip);
        devInfoText = (TextView) findViewById(R.id.tv_devinfo);//提示未授权或显示设备编号
        timeoutEdit = (EditText) findViewById(R.id.et_timeout);
        devIdText = (TextView) findViewById(R.id.tv_devid);
        connectButton = (Button) findViewById(R.id.bt_connect);
        portText = (TextView)findViewById(R.id.tv_port);
        titleText = (TextView)findViewById(R.id.tv_title);
    }

    private void initData() {

        titleText.setText(getResources().getString(R.string.SettingNetWork));
        connectButton.setVisibility(View.VISIBLE);
        messageHelper = new ConfirmDialog(this);

        ipEdit.setText(appSession.getServerIp());

        // An empty stored port is replaced by 36002 and written back to the session before
        // display; a null value does not match this empty-string check.
        if("".equals(appSession.getServerPorts())){
            appSession.setServerPorts( "36002" );
        }

        portText.setText(String.valueOf(appSession.getServerPorts()));
        // Puts the cursor after the last character of the IP.
        ipEdit.setSelection(ipEdit.getText().toString().length());
        devIdText.setText(appSession.getDevId());

        // An empty device code shows the NoEmpower text in red; otherwise the code is shown in
        // black after the DeviceNumber label.
        if( appSession.getDevCode().equals("") ){
            devInfoText.setTextColor(getResources().getColor(R.color.red));
            devInfoText.setText( getResources().getString(R.string.NoEmpower) );
        }else{
            devInfoText.setTextColor(getResources().getColor(R.color.black));
            devInfoText.setText( getResources().getString(R.string.DeviceNumber) + appSession.getDevCode() );
        }

        Integer timeout = appSession.getTimeout();
        timeoutEdit.setText( timeout.toString() );

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // checkTimeoutInput returns true for an error, so a blank timeout consumes the
                    // back key and the screen stays open.
                    if( checkTimeoutInput() ){//有错误
                        return true;//继续停留在当前界面
                    }
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * @Description: 检测输入超时时间是否正确
     */
    private boolean checkTimeoutInput(){

        boolean error = false;
        // Only blank input counts as an error, and the value is trimmed first, so spaces alone
        // also fail.
        String timeout_str = timeoutEdit.getText().toString().trim();
        if( "".equals( timeout_str )){
            Toast.makeText(getApplicationContext(), "请输入通讯超时时间！", Toast.LENGTH_SHORT).show();
            error = true;
        }

        return error;
    }

    private void initListeners() {
        timeoutEdit.addTextChangedListener( new TextWatcher() {
           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Saves on every change while the trimmed text is non-blank, so clearing the field
               // keeps the last saved timeout.
               String timeout_str = timeoutEdit.getText().toString().trim();
               if( !timeout_str.equals("") ){//超时时间改变，及时保存信息
                    appSession.setTimeout(Integer.parseInt(timeoutEdit.getText().toString()));
               }
           }

           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

           @Override
           public void afterTextChanged(Editable s) {}
       });

        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsAgent.onEvent(Mob_Setting_Network.this,"setting_network_connection");
                // Returns early when the guard, given 1000, reports a repeated call; the
                // statistics event has already been logged by then.
                if(RepeatCallGuard.isRepeatedCall(1000)){
                    return;
                }
                String ipnum = ipEdit.getText().toString().trim();
                String portnum = portText.getText().toString().trim();

                // validate ip address
                if (!IpUtils.isValidIp(ipnum) || ipnum.equals("") || portnum.equals("")) {
                    messageHelper.showMessage("请输入正确的IP地址或端口号。");
                    return;
                }
                // Any failed check shows one message; IP and port are saved to the session only
                // after all checks pass, and before the request is sent.
                appSession.setServerIp(ipnum);
                appSession.setServerPorts(portnum);

                connectDevice();
            }
        });
    }

    /**
     * Applies the same blank-timeout check as the back key; otherwise it finishes with the slide
     * animation.
     */
    public void backClick(View view) {
        if( checkTimeoutInput() ){
            return; //超时时间未填写，停留在当前界面
        }

        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * 连接设备（服务器）
     **/

    private void connectDevice() {
        //请求服务
        RegRequest request = new RegRequest();
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {

            @Override
            public void onSuccess(Element response) {
                //解析响应信息
                NodeList itmeList = response.getElementsByTagName("DevCode");
                // The first DevCode element is shown as received and stored trimmed, then the
                // server's Msg text is shown in the dialog.
                devInfoText.setTextColor(getResources().getColor(R.color.black));
                devInfoText.setText(getResources().getString(R.string.DeviceNumber) + itmeList.item(0).getTextContent());

                appSession.setDevCode(itmeList.item(0).getTextContent().trim().toString());
                messageHelper.showMessage(response.getElementsByTagName("Msg").item(0).getTextContent());
            }

            @Override
            public void onError(boolean retry, Element response, IOException exception) {
                //连接失败的处理
                if (!retry) {
                    // Only a failure with retry false clears the stored device code and shows the
                    // NoEmpower state; with retry true nothing here changes. The Msg is read from
                    // the response element passed in.
                    devInfoText.setTextColor(getResources().getColor(R.color.red));
                    appSession.setDevCode("");
                    devInfoText.setText(getResources().getString(R.string.NoEmpower));
                    messageHelper.showMessage(response.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }

        });
    }

}
