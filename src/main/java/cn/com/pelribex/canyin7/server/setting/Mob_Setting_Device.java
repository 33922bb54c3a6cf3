/*
 * Lets the user pick one device type from a fixed list and stores the choice in the app session,
 * with extra overlays for type 4. Parallel name and type arrays feed a list of DeviceItem rows
 * shown through DeviceAdapter; a row tap clears every selection, saves the tapped type and
 * refreshes the list. Tapping a type 4 row opens a merchant-number overlay, and type 4 rows also
 * carry an entry that opens a password overlay. That overlay's confirm button saves the new
 * password only after checkPasswordInput passes. Tapping either overlay closes it.
 */
package cn.com.pelribex.canyin7.server.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;

import java.util.ArrayList;
import java.util.List;

/**设备界面
 * @ClassName: Mob_Setting_Device
 */
public class Mob_Setting_Device extends TCSLActivity {

    private TextView titleText;
    private ListView deviceList;
    private EditText heziNumEdit;
    private DeviceAdapter adapter;
    private List<DeviceItem> deviceItems;
    /**
     * Display names are matched by index to deviceTypes, so both arrays must keep the same length
     * and order; row i shows deviceNames[i] and stores deviceTypes[i].
     */
    private String[] deviceNames = {"无", "拉卡拉", "旺POS", "yunnex", "盒子", "商米", "美团", "银商", "CPOS终端",
            "pos机内置打印", "旺POS收银", "银联", "zalratec"};
    /**
     * Each type equals its index, so the list position and the stored equipment value coincide;
     * for example, row 4 stores 4.
     */
    private int[] deviceTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private Button confirmButton;
    private RelativeLayout merchantLayout;//商户号布局
    private RelativeLayout heziCodeLayout;//密码修改布局
    private EditText oldCodeEdit;//原来密码
    private EditText newCodeEdit;//新的密码
    private EditText confirmCodeEdit;//确认密码的Edit
    private Button confirmCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_setting);
        initViews();
        initData();
        initListeners();
    }

    private void initViews(){
        titleText = (TextView) findViewById(R.id.tv_title);
        deviceList = (ListView) findViewById(R.id.lv_device);
        heziNumEdit = (EditText) findViewById(R.id.et_hezi_num);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        merchantLayout = (RelativeLayout) findViewById(R.id.rl_shanghuhao);
        heziCodeLayout = (RelativeLayout) findViewById(R.id.rl_hezi_code);
        oldCodeEdit = (EditText) findViewById(R.id.et_old_code);
        newCodeEdit = (EditText) findViewById(R.id.et_new_code);
        confirmCodeEdit = (EditText) findViewById(R.id.et_again_code);
        confirmCodeButton = (Button) findViewById(R.id.bt_confirm_code);
    }

    private void initData(){
        titleText.setText(getString(R.string.device_type));
        deviceItems = new ArrayList<>();
        // One row is built per type, and only the row whose type equals the saved equipment is
        // marked, so with an unmatched saved value no row appears selected.
        for (int i = 0; i < deviceTypes.length; i++) {
            DeviceItem item = new DeviceItem();
            item.setType(deviceTypes[i]);
            item.setName(deviceNames[i]);
            if (deviceTypes[i] == appSession.getEquipment()) { // 选中的设备
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            deviceItems.add(item);
        }

        // The adapter holds this same list, so later edits to deviceItems show after
        // notifyDataSetChanged.
        adapter = new DeviceAdapter(this, deviceItems);
        deviceList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initListeners(){
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clearing every row first leaves exactly one selected row after the tap.
                for (int i = 0; i < deviceItems.size(); i++) {
                    deviceItems.get(i).setSelected(false);
                }

                // The position indexes deviceTypes directly, which works because rows were built
                // in array order.
                appSession.setEquipment(deviceTypes[position]);
                deviceItems.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                Toast.makeText(Mob_Setting_Device.this, deviceNames[position], Toast.LENGTH_LONG).show();
                // Only type 4 opens the merchant overlay, prefilled with the stored merchant
                // number; any other type closes it.
                if (deviceItems.get(position).getType()==4) {//选择类型为4的设备，显示商户号布局
                    merchantLayout.setVisibility(View.VISIBLE);
                    heziNumEdit.setText(appSession.getHeziMerchantNum());
                 }else{//选择其它设备隐藏商户号布局
                     merchantLayout.setVisibility(View.GONE);
                }
            }

        });
        confirmButton.setOnClickListener(new View.OnClickListener(){//商户号确定
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when the input method reports active; the text is
                // then saved as entered, which may be empty, and the overlay is closed.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow((heziNumEdit.getApplicationWindowToken()), 0);
                }
                appSession.setHeziMerchantNum(heziNumEdit.getText().toString());
                merchantLayout.setVisibility(View.GONE);
            }
        });

        // Tapping the overlay itself dismisses it without saving the merchant number.
        merchantLayout.setOnClickListener(new View.OnClickListener(){//蒙版，点击屏幕任何位置隐藏
            @Override
            public void onClick(View v) {
               merchantLayout.setVisibility(View.GONE);
            }
        });

        // Dismissal works the same way for the password overlay, and the typed fields are left as
        // they are.
        heziCodeLayout.setOnClickListener(new View.OnClickListener(){//蒙版，点击屏幕任何位置隐藏
            @Override
            public void onClick(View v) {
                heziCodeLayout.setVisibility(View.GONE);
            }
        });

        confirmCodeButton.setOnClickListener(new View.OnClickListener(){//密码确定

            @Override
            public void onClick(View v) {

                if(checkPasswordInput()){

                    // The new password is stored only after all checks pass; the fields are not
                    // cleared, so reopening the overlay shows the previous input.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow((oldCodeEdit.getApplicationWindowToken()), 0);
                        imm.hideSoftInputFromWindow((newCodeEdit.getApplicationWindowToken()), 0);
                        imm.hideSoftInputFromWindow((confirmCodeEdit.getApplicationWindowToken()), 0);
                    }
                    appSession.setHeziPermission(newCodeEdit.getText().toString());
                    Toast.makeText(Mob_Setting_Device.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    heziCodeLayout.setVisibility(View.GONE);

                }


            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: blank old, blank
     * new, blank confirm, old not equal to the stored password, new not equal to confirm. For
     * example, old 123 against a stored 123, with new abc and confirm abd, fails only at the last
     * check. Blank means empty text, since spaces are not trimmed.
     */
    private boolean checkPasswordInput(){
        if(oldCodeEdit.getText().toString().equals("")){
            Toast.makeText(this, "原密码输入不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }else if(newCodeEdit.getText().toString().equals("")){
            Toast.makeText(this, "新密码输入不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }else if(confirmCodeEdit.getText().toString().equals("")){
            Toast.makeText(this, "确认新密码输入不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }else if(!oldCodeEdit.getText().toString().equals(appSession.getHeziPermission())){
            Toast.makeText(this, "原密码输入错误", Toast.LENGTH_SHORT).show();
            return false;
        }else if(!newCodeEdit.getText().toString().equals(confirmCodeEdit.getText().toString())){
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

 /**
  * Unlike the About screen, this closes without a transition animation.
  */
 public void backClick(View view) {
     finish();
 }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // The back key finishes on key-down and still passes the event to super.
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The adapter works over the activity's own item list; getItem and getDeviceItem return the
     * DeviceItem at a position, and the item ID is the position itself.
     */
    class DeviceAdapter extends BaseAdapter {
        List<DeviceItem> items;
        Context context;

        @Override
        public Object getItem(int position) {
            return getDeviceItem(position);
        }

        public DeviceAdapter(Context context, List<DeviceItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public DeviceItem getDeviceItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the views of one row, cached in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView chooseIcon;
            TextView nameText;
            RelativeLayout lineLayout;
            TextView heziCodeText;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view; otherwise its holder is
            // read back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.setting_device_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.chooseIcon = (ImageView) convertView
                        .findViewById(R.id.iv_choose);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_device_name);
                viewHolder.lineLayout = (RelativeLayout) convertView.findViewById(R.id.rl_line);
                viewHolder.heziCodeText = (TextView) convertView.findViewById(R.id.bt_hezi_code);//密码修改
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every bound state is set in both branches, because a recycled row may still carry
            // the icon, separator or entry visibility of another position.
            if (items.get(position).selected) {
                viewHolder.chooseIcon.setImageResource(R.drawable.radio_on);
            } else {
                viewHolder.chooseIcon.setImageResource(R.drawable.radio_off);
            }

            viewHolder.nameText.setText(items.get(position).getName());

            // The separator line is hidden only under the last row.
            if (position == items.size() - 1) {
                viewHolder.lineLayout.setVisibility(View.GONE);
            } else {
                viewHolder.lineLayout.setVisibility(View.VISIBLE);
            }

            // The password entry appears only on type 4 rows.
            if(items.get(position).getType()==4){//显示密码修改入口
                viewHolder.heziCodeText.setVisibility(View.VISIBLE);
            }else {
                viewHolder.heziCodeText.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind; it opens the same overlay for any row, so
            // the position is not needed.
            viewHolder.heziCodeText.setOnClickListener(new ShowHeziLayoutListener());

            return convertView;
        }

    }

    /**
     * Represents one list row with its display name, device type and whether it is the saved
     * choice; the adapter reads selected directly.
     */
    class DeviceItem {
        String name;
        int type;
        boolean selected;
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Opens the password overlay; checking and saving happen in the confirm button's handler.
     */
    class ShowHeziLayoutListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            heziCodeLayout.setVisibility(View.VISIBLE);
        }
    }
}
