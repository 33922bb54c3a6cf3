/*
 * Collects a user code and password, rejects blank values, and sends a LoginRequest through
 * ServiceClient. On success it returns RESULT_OK to the calling activity. The user code field is
 * prefilled with appSession's server code. The title bar's commit button runs the checks, shakes
 * the first blank field, hides the keyboard and then calls login.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.LoginRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;

import org.w3c.dom.Element;

public class Mob_Login extends TCSLActivity {
    /**
     * Created when the activity is constructed and handed to ServiceClient with each login
     * request.
     */
    private Handler handler = new Handler();
    private CommonTitleBar titleBar;
    private TextView userNameView;
    private EditText passwordView;


    //自定义动画
    private Animation shakeAnimation;
    //自定义的提示信息面版
    private ConfirmDialog toastHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_login);
        this.initViews();
        this.initData();
        this.initListeners();

    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        userNameView = (TextView) findViewById(R.id.edtUserName);
        passwordView = (EditText) findViewById(R.id.edtPassword);
    }

    private void initData() {
        toastHelper = new ConfirmDialog(this);
        userNameView.setText(appSession.getServerCode());

    }

    private void initListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mob_Login.this.finish();
            }
        });
        titleBar.setCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are trimmed before checking and before sending. The user code is checked
                // first, so only one field shakes per tap.
                if (userNameView.getText().toString().trim().equals("")) {
                    shakeAnimation = AnimationUtils.loadAnimation(Mob_Login.this, R.anim.shake_x);
                    userNameView.startAnimation(shakeAnimation);
                } else if (passwordView.getText().toString().trim().equals("")) {
                    shakeAnimation = AnimationUtils.loadAnimation(Mob_Login.this, R.anim.shake_x);
                    passwordView.startAnimation(shakeAnimation);
                } else {
                    // The soft keyboard is hidden only when the input method reports itself
                    // active.
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputmanger.isActive())
                        inputmanger.hideSoftInputFromWindow(passwordView.getApplicationWindowToken(), 0);
                    login(userNameView.getText().toString().trim(), passwordView.getText().toString().trim());
                }
            }
        });
    }

    public void login(String userCode, String pwd) {
        // 发送登录请求
        LoginRequest request = new LoginRequest(userCode, pwd);
        ServiceClient httpClient = new ServiceClient(request, appSession, handler);
        httpClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element response) {
                // The result intent carries no extras; the caller learns of success only from
                // RESULT_OK.
                Intent intent = new Intent();
                Mob_Login.this.setResult(RESULT_OK, intent);
                Mob_Login.this.finish();
            }

            @Override
            public void onError(boolean retry, Element response, IOException ex) {
                // When retry is true, nothing is shown. Otherwise the text of the first Msg
                // element in the response is shown through ConfirmDialog.
                if (!retry) {
                    String msg = response.getElementsByTagName("Msg").item(0).getTextContent();
                    toastHelper.showMessage(msg);
                }
            }
        });
    }

}
