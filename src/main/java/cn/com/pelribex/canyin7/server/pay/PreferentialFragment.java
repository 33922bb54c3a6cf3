/*
 * Lets the cashier apply one of three bill discounts (a percentage, a discount project or a fixed
 * amount) or cancel the discount, and reports each choice to the host activity through
 * PayResultListener. onAttach takes the host as the listener. onCreateView inflates the layout,
 * looks up the views, loads the bundle arguments and session config, and only then wires the click
 * handlers, because initData and refreshViews write to those views. Each option opens a dialog
 * that checks the input against configured limits and asks for an authorization number when a
 * value goes past them. The public setters let the host change the current plan, scale or amount
 * and redraw the summary rows.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.callback.Checkable;
import cn.com.pelribex.canyin7.server.pay.bean.ProjectInfo;
import cn.com.pelribex.canyin7.server.pay.listener.PayResultListener;
import cn.com.pelribex.canyin7.utils.EditDialog;
import cn.com.pelribex.canyin7.utils.LogUtil;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.DiscountProjectFragment;

import java.util.ArrayList;

public class PreferentialFragment extends BaseFragment implements Checkable {

    private View rootView;

    private CommonTitleBar titleBar;// titlebar控件

    private LinearLayout percentLayout, programLayout, fixDiscountLayout;
    private TextView percentText, fixDiscountText, programText;

    private Button cancelButton;

    /**
     * Replaced by the bundle's "projectlists" list in initData, then searched by id to find the
     * current plan.
     */
    public ArrayList<ProjectInfo> projectList = new ArrayList<ProjectInfo>();

    private String discPlanId;// 优惠方案ID
    private Float disCount;// 定额优惠金额
    private String discScale;// 折扣比例
    private Float maxDisCount;// 账单最高优惠

    private PayResultListener callback;


    /**
     * Upper bound for a fixed discount, loaded from the "mMax" argument or set later through
     * setBillAmount.
     */
    private Float billAmount = 0f;

    private AppSession config;//当前配置
    /**
     * Parsed from the session config in initData and combined with maxDisCount to give the
     * fixed-discount limit.
     */
    private Float configMaxDiscount;//定额总优惠

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PayResultListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        this.callback = (PayResultListener) context;
    }

    public PreferentialFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_preferential, null);

        // initViews must run before initData, because refreshViews inside initData writes to the
        // views it looks up.
        initViews();
        initData();
        bindListeners();

        return rootView;
    }

    private void bindListeners() {
        //拦截触屏事件，防止触屏穿透
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //标题栏返回
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back on the title bar only asks the host to refresh and does not pop this
                // fragment; check() does the same.
                callback.onRefresh();
            }
        });

        //取消优惠
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //项目为优惠0,其他置空
                callback.onPayment("0", "", "", "");
            }
        });

        //输入折扣比例
        percentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPercentDiscountDialog();
            }
        });

        //展示项目
        programLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProjectDiscountDialog();
            }
        });

        //输入定额优惠值
        fixDiscountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFixDiscountDialog();
            }
        });

    }

    /**
     * 定额优惠
     */
    private void showFixDiscountDialog() {
        // The lower of the two ceilings applies. For example, a config maximum of 50 and a bill
        // maximum of 30 give a limit of 30.
        final Float limit = configMaxDiscount > maxDisCount ? maxDisCount : configMaxDiscount;//最高优惠

        new EditDialog()
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setTitle("请输入定额优惠金额")
                .setWarning("最高优惠:" + MoneyFormat.formatAmount(limit))
                .setListener(new EditDialog.ConfirmListener() {

                    @Override
                    public boolean onConfirm(String etext, String authno, EditDialog dialog) {
                        boolean result = false;
                        // A lone "." is rejected here because Float.valueOf(".") would throw
                        // NumberFormatException in the checks below.
                        if (TextUtils.isEmpty(etext) || ".".equals(etext)) {//判断是否为空
                            dialog.showInputError("请输入优惠金额");
                        } else if (Float.valueOf(etext) > billAmount) {//判断超过账单总金额
                            dialog.showInputError("定额优惠值超过账单金额");
                        } else if (Float.valueOf(etext) > limit && TextUtils.isEmpty(authno)) {//判断大于最大优惠却未输入授权号的情况
                            dialog.showAuthoNoInput();
                            dialog.setAuthoHint("请输入授权号");
                        } else if (Float.valueOf(etext) > limit && !TextUtils.isEmpty(authno)) {//判断大于最大优惠输入了授权号的情况
                            // Fixed amounts go to the host through onQueryResult after
                            // MoneyFormat.formatAmount, not through onPayment like the other
                            // discount types.
                            callback.onQueryResult(MoneyFormat.formatAmount(etext), authno);
                            result = true;
                        } else {
                            callback.onQueryResult(MoneyFormat.formatAmount(etext), "");
                            result = true;
                        }
                        return result;
                    }
                }).show(getChildFragmentManager(), "FixDialog");
    }

    /**
     * 项目优惠
     */
    private void showProjectDiscountDialog() {
        // Stays -1 when no project id equals discPlanId, so the picker opens with nothing
        // preselected.
        int index = -1;
        for (int i = 0; i < projectList.size(); i++) {
            if (projectList.get(i).getId().equals(discPlanId)) {
                index = i;
                break;
            }
        }
        final int currentIndex = index;
        new DiscountProjectFragment()
                .setProjects(projectList)
                .setSelectedIndex(index)
                .setConfirmListener(new DiscountProjectFragment.OnDiscountConfirmListener() {
                    @Override
                    public boolean onConfirm(int position, String authNo, DiscountProjectFragment dialog) {
                        boolean result = false;
                        LogUtil.log("" + position);
                        ProjectInfo projectInfo = projectList.get(position);
                        // Choosing the project that is already applied confirms without calling
                        // the host, so the same plan is not sent again.
                        if (position == currentIndex) {
                            result = true;
                        } else if (projectInfo.isAvailable()) {//项目可用
                            callback.onPayment("2", "", projectInfo.getId(), "");
                            result = true;
                        } else if (TextUtils.isEmpty(authNo)) {//项目不可用，未输入授权号
                            // An unavailable project with no authorization number returns false
                            // and sends nothing. No error text is set here.
                            result = false;
                        } else {//项目不可用，输入授权号
                            //支付
                            callback.onPayment("2", "", projectInfo.getId(), authNo);
                            result = true;
                        }
                        return result;
                    }
                }).show(getChildFragmentManager().beginTransaction(), "DisCountPorject");
    }

    /**
     * 比例优惠
     */
    private void showPercentDiscountDialog() {
        // The config scale is the lowest percentage that can be applied without authorization.
        // With a scale of 80 the tip reads "80~99", input 85 is sent directly, 70 with no
        // authorization number opens the authorization field, and 70 with one is sent with it.
        // Input equal to 80 takes the last branch and is sent with whatever authorization text is
        // present.
        final Float discScaleValue = Float.valueOf(config.getDiscScale());
        // A config scale above 99 leaves no valid range, so the tip reports that the user has no
        // percentage-discount permission.
        String tip = Float.valueOf(config.getDiscScale()) > 99 ? "您没有比例优惠权限" : config.getDiscScale() + "~99范围内的整数";

        new EditDialog()
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setTitle("请输入比例优惠数值")
                .setWarning(tip)
                .setListener(new EditDialog.ConfirmListener() {

                    @Override
                    public boolean onConfirm(String editText, String autho, EditDialog dialog) {
                        boolean flag = true;
                        // The empty check comes first so Float.valueOf never sees an empty string.
                        // Values above 99 are rejected. The numeric input type stops decimals from
                        // being typed.
                        if ((TextUtils.isEmpty(editText)) || Float.valueOf(editText) > 99) {
                            dialog.showInputError("请输入正确的比例值");
                            flag = false;
                        } else {
                            if (Float.valueOf(editText) > discScaleValue) {
                                callback.onPayment("1", editText, "", "");

                            } else if (Float.valueOf(editText) < discScaleValue && TextUtils.isEmpty(autho)) {
                                dialog.showAuthoNoInput();
                                dialog.setAuthoHint("请输入授权号");
                                flag = false;
                            } else {
                                callback.onPayment("1", editText, "", autho);
                            }
                        }
                        return flag;
                    }
                }).show(getChildFragmentManager(), "DiscDialog");
    }

    /**
     * getArguments must hold the expected keys, so the fragment should be built through
     * newInstance. Missing float keys default to 0.
     */
    private void initData() {
        Bundle bundle = getArguments();//获取数据包

        projectList = bundle.getParcelableArrayList("projectlists");

        discPlanId = bundle.getString("discPlanID");

        discScale = bundle.getString("discScale");

        disCount = bundle.getFloat("disCount", 0f);

        maxDisCount = bundle.getFloat("maxDisCount", 0f);

        billAmount = bundle.getFloat("mMax", 0f);

        config = TCSLApplication.getInstance().getExistingConfig();
        //运行模式为1时显示定额优惠
        if (config.getRunMode().equals("1")) {
            fixDiscountLayout.setVisibility(View.VISIBLE);
        } else {
            fixDiscountLayout.setVisibility(View.GONE);
        }

        // The config maximum is stored as a string. A non-numeric value throws
        // NumberFormatException here.
        configMaxDiscount = Float.valueOf(config.getMaxDisc());

        // Runs last so the summary rows are drawn from the arguments just loaded.
        refreshViews();
    }

    private void initViews() {
        titleBar = (CommonTitleBar) rootView.findViewById(R.id.titlebar);

        percentLayout = (LinearLayout) rootView.findViewById(R.id.ll_percent);
        percentText = (TextView) rootView.findViewById(R.id.tv_percent);

        programLayout = (LinearLayout) rootView.findViewById(R.id.ll_program);
        programText = (TextView) rootView.findViewById(R.id.tv_program);

        fixDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_fix_discount);
        fixDiscountText = (TextView) rootView.findViewById(R.id.tv_fix_discount);

        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
    }

    /**
     * Each setter redraws at once, so it must be called only after onCreateView has created the
     * views.
     */
    public void setDiscPlanId(String discPlanID) {
        this.discPlanId = discPlanID;
        refreshViews();
    }

    public void setDiscScale(String disc) {
        this.discScale = disc;
        refreshViews();
    }

    public void setDisCount(Float disCount) {
        this.disCount = disCount;
        refreshViews();
    }

    /**
     * Redraws the three summary rows. The project row shows the name of the matching project, or
     * "无" when no plan id is set, and is left unchanged when the id matches no project. Empty
     * scale and "100" both display "100". The fixed row is updated only for a non-null amount;
     * initData always supplies one (0 by default).
     */
    public void refreshViews() {
        if (!TextUtils.isEmpty(discPlanId)) {
            for (int i = 0; i < projectList.size(); i++) {
                ProjectInfo info = projectList.get(i);
                if (info.getId().equals(discPlanId)) {
                    programText.setText(info.getName());
                    break;
                }
            }
        } else {
            programText.setText("无");
        }

        if (TextUtils.isEmpty(discScale) || "100".equals(discScale)) {
            percentText.setText("100");
        } else {
            percentText.setText(discScale);
        }

        if (disCount != null) {
            fixDiscountText.setText(MoneyFormat.formatYuan(disCount));
        }
    }

    @Override
    public boolean check() {
        callback.onRefresh();
        return true;
    }

    /**
     * Attaches the bundle that initData reads, so creating the fragment this way is what supplies
     * its arguments.
     */
    public static PreferentialFragment newInstance(Bundle bundle) {
        PreferentialFragment fragment = new PreferentialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Unlike the other setters this does not redraw. It only changes the bound that the next
     * fixed-discount check uses.
     */
    public void setBillAmount(Float billAmount) {
        this.billAmount = billAmount;
    }
}
