/*
 * Lets the user change the local permission password kept in appSession. doneClick saves the new
 * value and closes the screen only after validateInput accepts the three fields. validateInput
 * checks, in order, for empty fields, a wrong old password and a mismatched confirmation, and
 * shows one toast for the first check that fails.
 */
package cn.com.pelribex.canyin7.server;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;

public class Mob_Hezi_Permission extends TCSLActivity{
    EditText oldEdit = null;
    EditText newEdit = null;
    EditText confirmEdit = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hezi_permission);
        oldEdit = (EditText)findViewById(R.id.old_edit);
        newEdit = (EditText)findViewById(R.id.new_edit);
        confirmEdit = (EditText)findViewById(R.id.new_again_edit);
    }

    public void backClick(View view) {
        finish();
    }

    public void doneClick(View view) {
        //修改密码
        if (this.validateInput()) {
            // The stored value comes from newEdit, which validateInput has already found equal to
            // confirmEdit.
            appSession.setHeziPermission(newEdit.getText().toString());
            Toast.makeText(Mob_Hezi_Permission.this, "密码修改成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 验证输入的合法性
     */
    private boolean validateInput() {
        boolean bRet = false;
        // All checks use exact string equality without trimming, so a field holding only spaces
        // counts as filled and a stray space makes passwords differ.
        if (oldEdit.getText().toString().equals("")) {
            Toast.makeText(Mob_Hezi_Permission.this, "原密码输入不能为空", Toast.LENGTH_SHORT).show();
        } else if (newEdit.getText().toString().equals("")) {
            Toast.makeText(Mob_Hezi_Permission.this, "新密码输入不能为空", Toast.LENGTH_SHORT).show();
        } else if (confirmEdit.getText().toString().equals("")) {
            Toast.makeText(Mob_Hezi_Permission.this, "确认新密码输入不能为空", Toast.LENGTH_SHORT).show();
        } else if (!oldEdit.getText().toString()
                .equals(appSession.getHeziPermission())) {
            Toast.makeText(Mob_Hezi_Permission.this, "原密码输入错误", Toast.LENGTH_SHORT).show();
        } else if (!newEdit.getText().toString().equals(
                confirmEdit.getText().toString())) {
            Toast.makeText(Mob_Hezi_Permission.this, "两次密码输入不一致",
                    Toast.LENGTH_SHORT).show();
        } else {
            bRet = true;
        }
        return bRet;
    }
}
