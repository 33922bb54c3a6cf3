/*
 * Settings screen that shows and edits feature flags held in the inherited appSession, writing
 * each flag-backed switch or choice back as soon as it is tapped rather than on leaving. onCreate
 * inflates the layout, findViews caches every row, refreshSwitches paints icons and labels from
 * appSession, and bindListeners then wires handlers that flip both the icon and the stored flag.
 * Three rows open single-choice list dialogs that turn the picked position into a stored value,
 * while three header rows only expand or collapse groups of rows. Leaving through the back key or
 * the title bar's back button sends one statistics event summarizing some of the flags and then
 * finishes the activity.
 */
package cn.com.pelribex.canyin7.server.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.callback.BooleanCallback;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.LeftRightSetting;

import com.stats.agent.StatisticsAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no setting values of its own: the fields are view references, two fixed option lists, the
 * bill-number list and a tap counter, while every persisted value lives in appSession.
 */
public class Mob_Setting_Function extends TCSLActivity {

    private CommonTitleBar titleBar;

    //保留员工号
    private RelativeLayout saveCodeLayout;
    /**
     * The ImageView switches keep no checked state; they only show the switch_on or switch_off
     * drawable. Each click handler therefore reads appSession, not the icon, to decide the new
     * value.
     */
    private ImageView saveCodeSwitch;
    //客位管理
    private RelativeLayout seatManageLayout;
    private ImageView seatManageSwitch;
    //加单自定义键盘
    private RelativeLayout ninePatchLayout;
    private ImageView ninePatchSwitch;
    private RelativeLayout shopAutoCodeLayout;
    private ImageView shopAutoCodeSwitch;
    private RelativeLayout takeAutoCodeLayout;
    private ImageView takeAutoCodeSwitch;
    //提交菜品显示赠单
    private RelativeLayout showPresentLayout;
    private ImageView showPresentSwitch;

    //演示模式
    private RelativeLayout demoModeLayout;
    /**
     * The demo-mode row starts hidden unless demo mode is already on. It can also be revealed by
     * the fifth tap on the keep-employee-code row.
     */
    private ImageView demoModeSwitch;

    //打印设置
    private RelativeLayout printSettingLayout;

    private RelativeLayout quickAddOrderLayout;
    private ImageView quickAddOrderSwitch;

    //菜品排序
    private RelativeLayout orderSortLayout;
    private TextView orderSortText;

    //销售类型
    private RelativeLayout saleTypeLayout;
    private TextView saleTypeText;

    //显示桌位人数
    private RelativeLayout showTablePeoLayout;
    private ImageView showTablePeoSwitch;

    //是否显示状态
    private RelativeLayout showStateLayout;
    private ImageView showStateSwitch;

    //加单打印反馈
    private LinearLayoutCompat printSettingGroup;
    private RelativeLayout addOrderLayout;
    private ImageView addPrintSwitch;
    private RelativeLayout expectOrderLayout;
    private ImageView expectOrderSwitch;
    private RelativeLayout billNumberLayout;
    private TextView billNumberText;
    /**
     * Filled in refreshSwitches with "0", "1", "2". The bill-number dialog stores the tapped
     * position as the number, so list position and stored value must stay equal.
     */
    private List<String> billNumbers;
    // 结账模式
    private RelativeLayout payModelLayout;
    private LinearLayoutCompat payModelGroup;

    private RelativeLayout quickModelLayout;
    private LinearLayoutCompat quickModelGroup;
    //是否开启会员功能
    private RelativeLayout vipLayout;
    private ImageView vipSwitch;


    /**
     * Counts taps on the keep-employee-code row for this activity instance only, starting from 0
     * each time the screen is created. The check uses ==, so only the fifth tap reveals the demo
     * row and later taps do nothing more to it.
     */
    private  int clickCount=0;

    /**
     * Position i in this list corresponds to the stored sort code i + 1. For example, the code "2"
     * shows "首字母abc", and picking the third entry stores "3".
     */
    private List<String> orderSortOptions = Arrays.asList(
            "菜品编号",
            "首字母abc",
            "餐饮自定义排序"
    );

    /**
     * Indexed directly by appSession.getSaleType(), so the stored sale type must be 0 or 1. The
     * dialog stores the picked position as that index.
     */
    private List<String> saleTypeOptions = Arrays.asList(
            "堂食",
            "外带"
    );

    /**
     * Each arrow shows arrow_top while its group is expanded and arrow_bottom while it is
     * collapsed. The matching header click handler swaps the arrow together with the group's
     * visibility.
     */
    private ImageView printSettingArrow;
    private ImageView payModelArrow;
    private ImageView quickModelArrow;

    /**
     * These custom rows take their initial state through setIconSelected and report later toggles
     * through the BooleanCallback set with setSelectedChanged.
     */
    private LeftRightSetting commonSetting;
    private LinearLayoutCompat commonSettingGroup;
    private LeftRightSetting auditSetting;
    private LeftRightSetting saleSetting;
    private LeftRightSetting preferSetting;
    private LeftRightSetting coordinateSetting;
    private LeftRightSetting inputSetting;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_setting_function);
        // Must run after setContentView and before refreshSwitches and bindListeners, because both
        // of those dereference the view fields that findViews fills.
        findViews();
        refreshSwitches();
        // Listeners are bound after refreshSwitches, so the initial setIconSelected calls happen
        // before any callback below is registered on those views.
        bindListeners();
    }

    /**
     * Only ACTION_DOWN of the back key triggers the report and finish, so one press reports once.
     * The event, including its ACTION_UP, is still passed to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    reportSwitchStates();
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Paints every row from appSession without writing anything. Boolean flags pick switch_on or
     * switch_off, and the choice rows map stored codes to option text.
     */
    private void refreshSwitches() {
        if (appSession.isKeepEmployeeCode()) {
            saveCodeSwitch.setImageResource(R.drawable.switch_on);
        } else {
            saveCodeSwitch.setImageResource(R.drawable.switch_off);
        }

        if (appSession.isSeatManage()) {
            seatManageSwitch.setImageResource(R.drawable.switch_on);
        } else {
            seatManageSwitch.setImageResource(R.drawable.switch_off);
        }

        if (appSession.isNumKeyBoard()) {
            ninePatchSwitch.setImageResource(R.drawable.switch_on);
        } else {
            ninePatchSwitch.setImageResource(R.drawable.switch_off);
        }

        if (appSession.isShowPresent()) {
            showPresentSwitch.setImageResource(R.drawable.switch_on);
        } else {
            showPresentSwitch.setImageResource(R.drawable.switch_off);
        }

        //设置演示模式
        if (appSession.isDemoMode()) {
            // The demo row stays visible only while demo mode is on. Otherwise it is set to GONE
            // here and reappears only through the five-tap path.
            demoModeSwitch.setImageResource(R.drawable.switch_on);
            demoModeLayout.setVisibility(View.VISIBLE);
        } else {
            demoModeSwitch.setImageResource(R.drawable.switch_off);
            demoModeLayout.setVisibility(View.GONE);
        }

        //快速加单
        if (appSession.isQuickAddOrder()) {
            quickAddOrderSwitch.setImageResource(R.drawable.switch_on);
        } else {
            quickAddOrderSwitch.setImageResource(R.drawable.switch_off);
        }

        //菜品排序
        if (appSession.getOrderSort().equals("1")) {
            // Mapping of stored codes to labels: "1" gives index 0 and "2" gives index 1. Any
            // other code falls to index 2, so an unknown code still shows "餐饮自定义排序".
            orderSortText.setText(orderSortOptions.get(0));
        } else if(appSession.getOrderSort().equals("2")) {
            orderSortText.setText(orderSortOptions.get(1));
        }else {
            orderSortText.setText(orderSortOptions.get(2));
        }

        if (appSession.isShopAutoCode()) {
            shopAutoCodeSwitch.setImageResource(R.drawable.switch_on);
        } else {
            shopAutoCodeSwitch.setImageResource(R.drawable.switch_off);
        }


        if (appSession.isTakeAutoCode()) {
            takeAutoCodeSwitch.setImageResource(R.drawable.switch_on);
        } else {
            takeAutoCodeSwitch.setImageResource(R.drawable.switch_off);
        }

        //销售类型
        saleTypeText.setText(saleTypeOptions.get(appSession.getSaleType()));

        //是否显示状态
        if (appSession.isShowState()) {
            showStateSwitch.setImageResource(R.drawable.switch_on);
        } else {
            showStateSwitch.setImageResource(R.drawable.switch_off);
        }

        //是否显示桌位人数
        if (appSession.isShowTablePeo()) {
            showTablePeoSwitch.setImageResource(R.drawable.switch_on);
        } else {
            showTablePeoSwitch.setImageResource(R.drawable.switch_off);
        }

        //加单打印反馈显示
        if (appSession.isAddOrderPrint()) {
            addPrintSwitch.setImageResource(R.drawable.switch_on);
        } else {
            addPrintSwitch.setImageResource(R.drawable.switch_off);
        }
        if (appSession.isExpectOrderPrint()) {
            expectOrderSwitch.setImageResource(R.drawable.switch_on);
        } else {
            expectOrderSwitch.setImageResource(R.drawable.switch_off);
        }
        if (appSession.isSupportVip()) {
            vipSwitch.setImageResource(R.drawable.switch_on);
        } else {
            vipSwitch.setImageResource(R.drawable.switch_off);
        }
        // Shows the stored bill count as plain text. "%s" turns the value into its string form,
        // for example 1 becomes "1".
        billNumberText.setText(String.format("%s", appSession.getBillNumPrint()));
        // Built here instead of at the field, so it exists before any click can open the
        // bill-number dialog, since listeners are bound only after this method returns.
        billNumbers = Arrays.asList(new String[]{"0", "1", "2"});

        // These rows read their state straight from appSession. Their callbacks in bindListeners
        // write each change back at once.
        saleSetting.setIconSelected(appSession.isShowSale());
        auditSetting.setIconSelected(appSession.isShowAudit());
        preferSetting.setIconSelected(appSession.isShowPerfer());
        coordinateSetting.setIconSelected(appSession.isCoordinateEnabled());
        inputSetting.setIconSelected(appSession.isCardInput());
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        //Title绑定返回监听器
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the hardware back key. The report runs first so the statistics
                // reflect the flags as the screen leaves them.
                reportSwitchStates();
                finish();
            }
        });

        //演示模式开关
        demoModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This pattern repeats for every ImageView switch below. Read the current flag
                // from appSession, show the opposite icon, then store the negated flag. Because
                // the decision uses the stored value, icon and store stay in step even if the icon
                // was drawn wrongly.
                if (appSession.isDemoMode()) {
                    demoModeSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setDemoMode(false);
                } else {
                    demoModeSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setDemoMode(true);
                }
            }
        });

        //提交菜品是否显示赠单
        showPresentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isShowPresent()) {
                    showPresentSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setShowPresent(false);
                } else {
                    showPresentSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setShowPresent(true);
                }
            }
        });
        //保留员工号监听器
        saveCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter rises on every tap, whichever way the flag is flipped. The fifth tap
                // both reveals the demo row and toggles keep-employee-code like any other tap.
                clickCount++;
                //点击第5次时显示演示模式入口
                if(clickCount==5){
                    demoModeLayout.setVisibility(View.VISIBLE);
                }
                if (appSession.isKeepEmployeeCode()) {
                    saveCodeSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setKeepEmployeeCode(false);
                } else {
                    saveCodeSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setKeepEmployeeCode(true);
                }
            }
        });

        //快速加单
        quickAddOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isQuickAddOrder()) {
                    quickAddOrderSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setQuickAddOrder(false);
                } else {
                    quickAddOrderSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setQuickAddOrder(true);
                }
            }
        });

        //加单自定义键盘
        ninePatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isNumKeyBoard()) {
                    ninePatchSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setNumKeyBoard(false);
                } else {
                    ninePatchSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setNumKeyBoard(true);
                }
            }
        });
        //客位管理
        seatManageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isSeatManage()) {
                    seatManageSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setSeatManage(false);
                } else {
                    seatManageSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setSeatManage(true);
                }
            }
        });
        //菜品排序
        orderSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog itself writes both the label and appSession when an entry is chosen.
                // Nothing is stored here.
                showOrderSortDialog();
            }
        });
        shopAutoCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isShopAutoCode()) {
                    shopAutoCodeSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setShopAutoCode(false);
                } else {
                    shopAutoCodeSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setShopAutoCode(true);
                }
            }
        });
        takeAutoCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isTakeAutoCode()) {
                    takeAutoCodeSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setTakeAutoCode(false);
                } else {
                    takeAutoCodeSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setTakeAutoCode(true);
                }
            }
        });

        //销售类型
        saleTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sale-type picker. The stored index and the label are updated only when
                // an entry is tapped.
                showSaleTypeDialog();
            }
        });
        //是否显示状态
        showStateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isShowState()) {
                    showStateSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setShowState(false);
                } else {
                    showStateSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setShowState(true);
                }
            }
        });
        //是否显示桌位人数
        showTablePeoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isShowTablePeo()) {
                    showTablePeoSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setShowTablePeo(false);
                } else {
                    showTablePeoSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setShowTablePeo(true);
                }
            }
        });

        //加单打印反馈
        addOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isAddOrderPrint()) {
                    addPrintSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setAddOrderPrint(false);
                } else {
                    addPrintSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setAddOrderPrint(true);
                }
            }
        });
        expectOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isExpectOrderPrint()) {
                    expectOrderSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setExpectOrderPrint(false);
                } else {
                    expectOrderSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setExpectOrderPrint(true);
                }
            }
        });
        billNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bill-number picker built over billNumbers.
                showBillNumberDialog();
            }
        });
        //打印设置
        printSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purely visual and never stored. A GONE group expands, and any other visibility,
                // VISIBLE or INVISIBLE, collapses to GONE. The group is therefore laid out again
                // as it is in the layout file each time the screen opens.
                if (printSettingGroup.getVisibility() == View.GONE) {
                    printSettingGroup.setVisibility(View.VISIBLE);
                    printSettingArrow.setImageResource(R.drawable.arrow_top);
                } else {
                    printSettingGroup.setVisibility(View.GONE);
                    printSettingArrow.setImageResource(R.drawable.arrow_bottom);
                }

            }
        });
        // Same expand and collapse toggle as the print group, driving payModelGroup and its arrow.
        payModelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payModelGroup.getVisibility() == View.GONE) {
                    payModelGroup.setVisibility(View.VISIBLE);
                    payModelArrow.setImageResource(R.drawable.arrow_top);
                } else {
                    payModelGroup.setVisibility(View.GONE);
                    payModelArrow.setImageResource(R.drawable.arrow_bottom);
                }
            }
        });
        // Same expand and collapse toggle, driving quickModelGroup and its arrow.
        quickModelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quickModelGroup.getVisibility() == View.GONE) {
                    quickModelGroup.setVisibility(View.VISIBLE);
                    quickModelArrow.setImageResource(R.drawable.arrow_top);
                } else {
                    quickModelGroup.setVisibility(View.GONE);
                    quickModelArrow.setImageResource(R.drawable.arrow_bottom);
                }

            }
        });
        //会员vip
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.isSupportVip()) {
                    vipSwitch.setImageResource(R.drawable.switch_off);
                    appSession.setSupportVip(false);
                } else {
                    vipSwitch.setImageResource(R.drawable.switch_on);
                    appSession.setSupportVip(true);
                }
            }
        });
        coordinateSetting.setSelectedChanged(new BooleanCallback() {
            @Override
            public void onResult(boolean b) {
                // The new value is stored at once. It matches the isCoordinateEnabled read that
                // set this row's initial icon in refreshSwitches.
                appSession.setCoordinateEnabled(
                        b
                );
            }
        });

        commonSetting.setSelectedChanged(new BooleanCallback() {
            @Override
            public void onResult(boolean b) {
                // This switch only shows or hides the group and stores nothing in appSession. The
                // group's visibility when the screen opens comes from the layout file, not from
                // this switch.
                commonSettingGroup.setVisibility(
                        b ? View.VISIBLE : View.GONE
                );
            }
        });

        preferSetting.setSelectedChanged(new BooleanCallback() {
            @Override
            public void onResult(boolean b) {
                // preferSetting pairs with the setShowPerfer and isShowPerfer names exactly as
                // spelled, so it is found under those names in appSession.
                appSession.setShowPerfer(b);
            }
        });
        auditSetting.setSelectedChanged(new BooleanCallback() {
            @Override
            public void onResult(boolean b) {
                appSession.setShowAudit(b);
            }
        });
        saleSetting.setSelectedChanged(new BooleanCallback() {
            @Override
            public void onResult(boolean b) {
                appSession.setShowSale(b);
            }
        });
        // inputSetting is the row bound to appSession's card-input flag.
        inputSetting.setSelectedChanged(new BooleanCallback() {
            @Override
            public void onResult(boolean b) {
                appSession.setCardInput(b);
            }
        });
    }

    /**
     * 展示单据数选择框
     */
    private void showBillNumberDialog() {
        // Lists billNumbers in a dialog using TextItemAdapter with the item_text_center row
        // layout. It is created anew on each click, and the listener closes over the final local
        // so it can dismiss itself.
        final com.flyco.dialog.d.a_2 dialog = new com.flyco.dialog.d.a_2(this,
                new TextItemAdapter(this, billNumbers, R.layout.item_text_center));
        dialog.a(false).a(5.0F);
        dialog.a(new com.flyco.dialog.b.a_2() {
            @Override
            public void a(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as the number itself. For example, tapping "2" at
                // position 2 stores 2 and shows "2".
                appSession.setBillNumPrint(position);
                billNumberText.setText(position + "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 展示销售类型选择框
     */
    private void showSaleTypeDialog() {
        // Same dialog construction as the bill-number picker, but over saleTypeOptions.
        final com.flyco.dialog.d.a_2 dialog = new com.flyco.dialog.d.a_2(this,
                new TextItemAdapter(this, saleTypeOptions, R.layout.item_text_center));
        dialog.a(false).a(5.0F);
        dialog.a(new com.flyco.dialog.b.a_2() {
            @Override
            public void a(AdapterView<?> parent, View view, int position, long id) {
                saleTypeText.setText(saleTypeOptions.get(position));
                // Stores the position as the sale type. For example, tapping "外带" at position 1
                // stores 1, which refreshSwitches later uses to index the same list.
                appSession.setSaleType(position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 展示菜品排序选择框
     */
    private void showOrderSortDialog() {
        // Same dialog construction, over orderSortOptions.
        final com.flyco.dialog.d.a_2 dialog = new com.flyco.dialog.d.a_2(this,
                new TextItemAdapter(this, orderSortOptions, R.layout.item_text_center));
        dialog.a(false).a(5.0F);
        dialog.a(new com.flyco.dialog.b.a_2() {
            @Override
            public void a(AdapterView<?> parent, View view, int position, long id) {
                orderSortText.setText(orderSortOptions.get(position));
                // Stores the one-based position as a string. Picking the first entry stores "1",
                // and picking the third stores "3", which refreshSwitches shows through its else
                // branch.
                appSession.setOrderSort((position + 1) + "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 上报开关状态统计数据
     */
    private void reportSwitchStates() {
        // Builds one map of Chinese setting labels to "开" or "关" for five switches, plus the raw
        // order-sort code. Other settings on this screen, such as sale type, VIP and the print
        // switches, are not included.
        HashMap<String, String> eventValue = new HashMap<String, String>();
        if (appSession.isKeepEmployeeCode()) {
            eventValue.put("保留员工号", "开");
        } else {
            eventValue.put("保留员工号", "关");
        }
        if (appSession.isSeatManage()) {
            eventValue.put("客位管理", "开");
        } else {
            eventValue.put("客位管理", "关");
        }
        if (appSession.isNumKeyBoard()) {
            eventValue.put("加单自定义键盘", "开");
        } else {
            eventValue.put("加单自定义键盘", "关");
        }

        if (appSession.isShowPresent()) {
            eventValue.put("提交菜品显示赠单", "开");
        } else {
            eventValue.put("提交菜品显示赠单", "关");
        }
        if (appSession.isQuickAddOrder()) {
            eventValue.put("快速加单", "开");
        } else {
            eventValue.put("快速加单", "关");
        }
        // Sends the stored code ("1", "2", and so on) rather than the label shown on screen.
        // String concatenation turns a null code into the text "null".
        eventValue.put("菜品排序", "" + appSession.getOrderSort());
        // Sends a single event named "setting_function_switch" with this map, passing the activity
        // as context.
        StatisticsAgent.onEvent(this, "setting_function_switch", eventValue);
    }

    /**
     * Each cast assumes the view with that id in mob_setting_function has the named type, and a
     * mismatch throws ClassCastException in onCreate. A missing id leaves the field null, which
     * fails later when refreshSwitches or bindListeners uses it.
     */
    private void findViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        saveCodeLayout = (RelativeLayout) findViewById(R.id.rl_save_code);
        saveCodeSwitch = (ImageView) findViewById(R.id.iv_save_code);
        seatManageLayout = (RelativeLayout) findViewById(R.id.rl_seat_manage);
        seatManageSwitch = (ImageView) findViewById(R.id.iv_seat_manage);
        quickAddOrderLayout = (RelativeLayout) findViewById(R.id.rl_quick_addorder);
        quickAddOrderSwitch = (ImageView) findViewById(R.id.iv_quick_addorder);
        ninePatchLayout = (RelativeLayout) findViewById(R.id.rl_nine_patch);
        ninePatchSwitch = (ImageView) findViewById(R.id.iv_nine_patch);
        shopAutoCodeLayout = (RelativeLayout) findViewById(R.id.rl_shop_auto_code);
        shopAutoCodeSwitch = (ImageView) findViewById(R.id.iv_shop_auto_code);
        takeAutoCodeLayout = (RelativeLayout) findViewById(R.id.rl_take_auto_code);
        takeAutoCodeSwitch = (ImageView) findViewById(R.id.iv_take_auto_code);
        showPresentLayout = (RelativeLayout) findViewById(R.id.rl_show_present);
        showPresentSwitch = (ImageView) findViewById(R.id.iv_show_present);
        demoModeLayout = (RelativeLayout) findViewById(R.id.rl_demo_mode);
        demoModeSwitch = (ImageView) findViewById(R.id.iv_demo_mode);
        printSettingLayout = (RelativeLayout) findViewById(R.id.rl_print_setting);
        orderSortLayout = (RelativeLayout) findViewById(R.id.rl_order_sort);
        orderSortText = (TextView) findViewById(R.id.tv_order_sort);
        saleTypeLayout = (RelativeLayout) findViewById(R.id.rl_sale_type);
        saleTypeText = (TextView) findViewById(R.id.tv_sale_type);
        showTablePeoLayout = (RelativeLayout) findViewById(R.id.rl_show_table_peo);
        showTablePeoSwitch = (ImageView) findViewById(R.id.iv_show_table_peo);
        showStateLayout = (RelativeLayout) findViewById(R.id.rl_show_state);
        showStateSwitch = (ImageView) findViewById(R.id.iv_show_state);
        printSettingGroup = (LinearLayoutCompat) findViewById(R.id.group_print_setting);
        addOrderLayout = (RelativeLayout) findViewById(R.id.rl_add_order);
        addPrintSwitch = (ImageView) findViewById(R.id.iv_add_print);
        expectOrderLayout = (RelativeLayout) findViewById(R.id.rl_expect_order);
        expectOrderSwitch = (ImageView) findViewById(R.id.iv_expect_order);
        billNumberLayout = (RelativeLayout) findViewById(R.id.rl_bill_number);
        billNumberText = (TextView) findViewById(R.id.tv_bill_number);
        payModelLayout = (RelativeLayout) findViewById(R.id.rl_pay_model);
        payModelGroup = (LinearLayoutCompat) findViewById(R.id.group_pay_model);
        quickModelLayout = (RelativeLayout) findViewById(R.id.rl_quick_model);
        quickModelGroup = (LinearLayoutCompat) findViewById(R.id.group_quick_model);
        vipLayout = (RelativeLayout) findViewById(R.id.rl_vip);
        vipSwitch = (ImageView) findViewById(R.id.iv_vip);
        printSettingArrow = (ImageView) findViewById(R.id.iv_print_setting);
        payModelArrow = (ImageView) findViewById(R.id.iv_pay_model);
        quickModelArrow = (ImageView) findViewById(R.id.iv_quick_model);
        commonSetting = (LeftRightSetting) findViewById(R.id.lr_common);
        commonSettingGroup = (LinearLayoutCompat) findViewById(R.id.group_common_setting);
        auditSetting = (LeftRightSetting) findViewById(R.id.lr_audit);
        saleSetting = (LeftRightSetting) findViewById(R.id.lr_sale);
        preferSetting = (LeftRightSetting) findViewById(R.id.lr_perfer);
        coordinateSetting = (LeftRightSetting) findViewById(R.id.lr_coordinate);
        inputSetting = (LeftRightSetting) findViewById(R.id.lr_input);
    }

}
