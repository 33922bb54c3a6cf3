/*
 * Collects a consumption amount and, in full mode, coupons and points for a member card, builds a
 * ConsumeRequestBean and a matching ConsumePrintBean, and sends the request through
 * ConsumePresenter, whose results come back through the ConsumeView callbacks further down. In
 * fast mode only the total is entered, and the card is read after validation and then submitted at
 * once. In full mode the card comes from the CardInfoProvider host via refreshView. The calls must
 * come in order: setFastConsume before the view is created, bindPayViews before any amount is
 * typed or state is reset, and onResume (which sets host) before refreshView. Both TextWatchers
 * feed edits into the presenter, and onScoreChanged writes points back without re-triggering them.
 */
package cn.com.pelribex.canyin7.crm;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.crm.bean.ConsumeRequestBean;
import cn.com.pelribex.canyin7.crm.bean.ConsumeResponseBean;
import cn.com.pelribex.canyin7.crm.bean.CouponBean;
import cn.com.pelribex.canyin7.crm.pay.CrmSession;
import cn.com.pelribex.canyin7.crm.service.ConsumePresenter;
import cn.com.pelribex.canyin7.crm.service.ConsumeView;
import cn.com.pelribex.canyin7.crm.util.DateUtils;
import cn.com.pelribex.canyin7.crm.util.FormValidator;
import cn.com.pelribex.canyin7.crm.util.MoneyInputHelper;
import cn.com.pelribex.canyin7.crm.http.CrmPasswordHasher;
import cn.com.pelribex.canyin7.crm.view.CouponAdapter;
import cn.com.pelribex.canyin7.crm.view.DialogFactory;
import cn.com.pelribex.canyin7.crm.view.ScoreConfirmDialog;
import cn.com.pelribex.canyin7.crm.view.SimpleDialog;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.bean.ConsumePrintBean;
import cn.com.pelribex.canyin7.utils.MoneyFormat;

import java.util.List;

/**
 * 消费界面
 *
 * @deprecated
 */
@Deprecated
public class ConsumeFragment extends CrmBaseFragment implements View.OnClickListener, ConsumeView {
    /**
     * Created in initViews and holds the current card and the amounts. getCard() being non-null is
     * how the rest of the fragment tells whether a card is loaded.
     */
    private ConsumePresenter presenter;
    /**
     * Set when the password prompt is opened from onConsumeError.
     */
    private SimpleDialog passwordDialog; // 消费时，输入密码对话框
    private CouponAdapter couponAdapter;
    /**
     * 请求对象
     */
    private ConsumeRequestBean requestBean;

    /**
     * These two views belong to the ViewGroup passed to bindPayViews, not to this fragment's
     * layout, and stay null until that call.
     */
    private TextView submitView;
    private TextView realMoneyView;
    private EditText totalEdit;
    private EditText scoreEdit;
    private CheckBox useScoreCheck;
    private TextView scoreResult;
    private TextView ticketText;
    private ListView ticketList;
    /**
     * 代金券+积分抵扣面板
     */
    private ViewGroup benefitGroup;
    /**
     * 积分编辑面板
     */
    private ViewGroup scoreEditGroup;
    /**
     * 积分面板和代金券面板
     */
    private ViewGroup scoreGroup, couponGroup;
    /**
     * 快速消费标志
     */
    private boolean fastConsume;
    /**
     * 打印数据对象
     */
    private ConsumePrintBean printBean;
    /**
     * 会员卡数据提供者
     */
    private CardInfoProvider host;

    /**
     * @param fastConsume 是否为快速消费
     */
    public void setFastConsume(boolean fastConsume) {
        // initViews reads this flag to choose which views to bind and which consume type to print,
        // so it must be set before the fragment's view is created.
        this.fastConsume = fastConsume;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_consume;
    }

    @Override
    protected void initViews(View view) {
        benefitGroup = (ViewGroup) view.findViewById(R.id.crm_consume_group_benefit);
        totalEdit = (EditText) view.findViewById(R.id.crm_consume_total);
        // Restricts the total field to money input. moneyWatcher later parses it with
        // Float.parseFloat.
        MoneyInputHelper.applyMoneyFilter(totalEdit);

        presenter = new ConsumePresenter(this);
        requestBean = new ConsumeRequestBean();
        printBean = new ConsumePrintBean();
        // Operator, terminal number and server name are written into the print data once here.
        // Per-sale fields are filled later in submitPayment and onConsumeLoaded.
        printBean.setOperator(CrmSession.getInstance().getShopBranchKey());
        printBean.setTerminalNo(CrmConfig.getClientId());
        printBean.setMcName(CrmConfig.getServerUrl());
        printBean.setFastConsume(fastConsume);
        printBean.setConsumeType(fastConsume ? getString(R.string.crm_consume_fast) : getString(R.string.crm_consume_full));

        // Fast mode hides the benefit panel and ticket list and only watches the total. The score,
        // coupon and checkbox fields are never looked up, so they stay null in this mode.
        if (fastConsume) {
            benefitGroup.setVisibility(View.GONE);
            view.findViewById(R.id.crm_consume_ticket_list).setVisibility(View.GONE);
            // 设置编辑监听器
            totalEdit.addTextChangedListener(moneyWatcher);
        } else {
            scoreEdit = (EditText) view.findViewById(R.id.crm_consume_score_edit);
            scoreResult = (TextView) view.findViewById(R.id.crm_consume_score_result);
            useScoreCheck = (CheckBox) view.findViewById(R.id.crm_consume_use_score);
            scoreEdit = (EditText) view.findViewById(R.id.crm_consume_score_edit);
            ticketList = (ListView) view.findViewById(R.id.crm_consume_ticket_list);
            ticketText = (TextView) view.findViewById(R.id.crm_consume_ticket);
            scoreEditGroup = (ViewGroup) view.findViewById(R.id.crm_consume_score_edit_group);
            scoreGroup = (ViewGroup) view.findViewById(R.id.crm_consume_group_score);
            couponGroup = (ViewGroup) view.findViewById(R.id.crm_consume_group_coupon);
            // Score and coupon views must be bound before this call, because bindListeners
            // attaches listeners to useScoreCheck and scoreEdit.
            bindListeners();
        }
    }

    @Override
    public void onResume() {
        // Refreshed on every resume and done before super.onResume. host is null until the first
        // resume, and refreshView and onConsumeLoaded both call it.
        host = (CardInfoProvider) getActivity();
        super.onResume();
    }

    /**
     * 设置监听器
     */
    private void bindListeners() {
        // 用积分改变
        useScoreCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking asks the presenter for the largest usable points and shows the edit and
                // result rows.
                if (isChecked) {
                    presenter.useMaxPoints();
                    scoreEditGroup.setVisibility(View.VISIBLE);
                    scoreResult.setVisibility(View.VISIBLE);
                } else {
                    // Points are zeroed before the panel is hidden, so a hidden panel leaves no
                    // deduction in the presenter.
                    presenter.setPointsUsed(0); // 清空积分
                    scoreEditGroup.setVisibility(View.GONE);
                    scoreResult.setVisibility(View.GONE);
                }
            }
        });
        // 设置编辑监听器
        totalEdit.addTextChangedListener(moneyWatcher);
        // scoreWatcher is detached and reattached in onScoreChanged, so programmatic score updates
        // do not feed back into the presenter.
        scoreEdit.addTextChangedListener(scoreWatcher);
    }

    /**
     * 设置真实金额和提交按钮
     *
     * @param viewGroup 关联的ViewGroup
     */
    public void bindPayViews(ViewGroup viewGroup) {
        // Called by the owner with its own pay bar. resetState, refreshRealMoney and moneyWatcher
        // all write to realMoneyView and rely on this having run.
        realMoneyView = (TextView) viewGroup.findViewById(R.id.crm_consume_real);
        submitView = (TextView) viewGroup.findViewById(R.id.crm_consume_submit);
        submitView.setOnClickListener(this);
    }

    /**
     * 更新视图
     */
    public void refreshView() {
        // Clearing the total fires moneyWatcher with empty text. That only restores the hint and
        // leaves the presenter's total untouched.
        totalEdit.setText("");
        printBean.setCardNo(host.getCardDetail().getCardNo());
        // A card already in the presenter means a previous card's amounts, coupons and request are
        // still in place, so they are cleared before the new card is applied.
        if (presenter.getCard() != null) {
            resetState();
        }
        if (!fastConsume) {
            // 显示优惠信息
            benefitGroup.setVisibility(View.VISIBLE);
        }
        requestBean.setCardNo(host.getCardDetail().getCardNo());
        presenter.setCard(host.getCardDetail());
        // 是否可使用积分
        boolean hasScore = false;
        // The card's score string must parse to a non-zero int to enable points. For example,
        // "120" gives true, while "0" or a non-numeric value gives false; the parse failure is
        // only logged.
        try {
            if (Integer.parseInt(host.getCardDetail().getCardScore()) != 0) {
                hasScore = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 是否可使用代金券
        boolean hasTicket = false;
        try {
            if (Integer.parseInt(host.getCardDetail().getTicketNums()) != 0) {
                hasTicket = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 是否可使用积分抵扣
        boolean hasDeduction = false;
        // Points deduction needs both a non-zero score and the card's score-money flag equal to
        // "1".
        if (hasScore && "1".equals(host.getCardDetail().getScoreMoneyFlg())) {
            hasDeduction = true;
        }
        // 更新消费模块视图
        couponGroup.setVisibility(View.VISIBLE);
        scoreGroup.setVisibility(View.VISIBLE);
        // Neither benefit hides the whole benefit group. Having no tickets hides the coupon group
        // and list. Having no deduction hides only the score group. Having both leaves both
        // visible.
        if (!hasTicket && !hasDeduction) {
            benefitGroup.setVisibility(View.GONE);
        } else if (!hasTicket) {
            couponGroup.setVisibility(View.GONE);
            ticketList.setVisibility(View.GONE);
        } else if (!hasDeduction) {
            scoreGroup.setVisibility(View.GONE);
        }
        // 显示代金券
        if (hasTicket) {
            List<CouponBean> list = presenter.getAllCoupons();
            // The adapter is built once per card. resetState nulls it, so each new card gets a
            // fresh adapter with its own max count; otherwise only the list is swapped.
            if (couponAdapter == null) {
                couponAdapter = new CouponAdapter(activity, list, new CouponAdapter.CouponListener() {
                    @Override
                    public void onTicketChanged(int position, int amount) {
                        // Only the amount is passed on; the presenter does not receive the
                        // position.
                        presenter.setTicketAmount(amount);
                    }

                    @Override
                    public void onOverMax() {
                        // The message template is filled with the presenter's maximum ticket
                        // count.
                        String result = String.format(activity.getString(R.string.crm_consume_coupon_over_max), presenter.getMaxTicketCount());
                        DialogFactory.showMessage(activity, result, null);
                    }

                    @Override
                    public boolean checkPaidInFull() {
                        // When the presenter reports the bill already fully paid, a notice is
                        // shown, and the same boolean goes back to the adapter.
                        boolean result = presenter.isPaidInFull();
                        if (result) {
                            DialogFactory.showMessage(activity, activity.getString(R.string.crm_consume_coupon_enough), null);
                        }
                        return result;
                    }
                });
                couponAdapter.setMaxCount(presenter.getMaxTicketCount());
                ticketList.setAdapter(couponAdapter);
            } else {
                couponAdapter.setCoupons(list);
                couponAdapter.notifyDataSetChanged();
            }
            ticketList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // A new request drops the card number, tickets, points and money from the last sale.
        requestBean = new ConsumeRequestBean();
        presenter.resetAmounts();
        useScoreCheck.setChecked(false);
        scoreResult.setText("");
        realMoneyView.setText("");
        ticketText.setText("");
        totalEdit.setText("");
        // Nulling the adapter makes refreshView rebuild it and makes submitPayment send an empty
        // ticket list until it does.
        couponAdapter = null;
        benefitGroup.setVisibility(View.GONE);
        ticketList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crm_consume_submit:
                submitPayment();
                break;
        }
    }

    /**
     * 提交支付
     */
    private void submitPayment() {
        // Fast mode does not need a loaded card, because the card is read only after the amount
        // validates.
        if (fastConsume || presenter.getCard() != null) {
            String content = totalEdit.getText().toString();
            // The validator returns null for a valid amount; otherwise its message is shown at the
            // else branch below.
            String msg = FormValidator.validateMoney(getActivity(), content);
            if (msg == null) {
                // 已经通过了验证
                requestBean.setTrueMoney(content);
                printBean.setConsume(content);
                if (fastConsume) {
                    // Fast mode counts the whole amount as score-eligible, uses no points and no
                    // tickets, and sets the payable money equal to the total.
                    requestBean.setCanscoreMoney(requestBean.getTrueMoney());
                    requestBean.setMoneyforscore("0");
                    requestBean.setTicketNoLst("");
                    // 快速消费时直接把应付金额设置成交易金额
                    requestBean.setMoney(requestBean.getTrueMoney());
                    // Submission continues in onCardRead once a card number is supplied.
                    activity.readCard();
                } else {
                    // 更新代金券
                    if (couponAdapter == null) {
                        requestBean.setTicketNoLst("");
                    } else {
                        requestBean.setTicketNoLst(couponAdapter.getTicketNoList());
                    }
                    // 更新积分
                    if (!TextUtils.isEmpty(presenter.getPointsText())) {
                        requestBean.setCanscoreMoney(presenter.getUnpaidText());
                        requestBean.setMoneyforscore(presenter.getPointsText());
                    }
                    // 更新应付金额
                    requestBean.setMoney(presenter.getRemainingText());
                    printBean.setRemainCost(presenter.getRemainingText());
                    printBean.setScoreCost(presenter.getPointsText());
                    printBean.setCouponCost(presenter.getTicketAmountText());
                    // If the card balance covers the remaining amount, the request is sent
                    // directly. Otherwise the user confirms in a dialog that caps the charge at
                    // the card balance.
                    if (presenter.hasEnoughBalance()) {
                        submitWithDefaultPassword();
                    } else {
                        new ScoreConfirmDialog(activity, new ScoreConfirmDialog.ScoreConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // On confirm, money and printed remain cost become the card
                                // balance, and can-score money is re-read from the presenter
                                // before sending.
                                requestBean.setMoney(presenter.getCard().getBalanceMoney());
                                printBean.setRemainCost(presenter.getCard().getBalanceMoney());
                                requestBean.setCanscoreMoney(presenter.getUnpaidText());
                                submitWithDefaultPassword();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).setData(presenter.getCard().getBalanceMoney(), printBean).show();
                    }
                }
            } else {
                activity.showDialog(msg, null);
            }
        } else {
            activity.showDialog(getString(R.string.crm_card_null), null);
        }
    }

    /**
     * 用默认密码提交
     */
    private void submitWithDefaultPassword() {
        // Every automatic submission uses this fixed password string hashed by CrmPasswordHasher.
        // If the server rejects it with a password message, onConsumeError opens the password
        // prompt instead.
        requestBean.setCardPwd(CrmPasswordHasher.encrypt("111111"));
        presenter.consume(activity, requestBean);
    }

    /**
     * 输入密码
     */
    private void showPasswordDialog() {
        // Empty input falls back to the same default string as submitWithDefaultPassword. Cancel
        // and neutral do nothing, so the sale simply stops there.
        passwordDialog = DialogFactory.showInput(activity, getString(R.string.crm_consume_hint_pwd), new SimpleDialog.ActionCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(String result) {
                if (TextUtils.isEmpty(result)) {
                    // 密码为空
                    requestBean.setCardPwd(CrmPasswordHasher.encrypt("111111"));
                    presenter.consume(activity, requestBean);
                } else {
                    // 密码不为空
                    requestBean.setCardPwd(CrmPasswordHasher.encrypt(result));
                    presenter.consume(activity, requestBean);
                }
            }

            @Override
            public void onNeutral() {
                // 不处理
            }
        }, null);
    }

    @Override
    public void onConsumeLoaded(final ConsumeResponseBean data) {
        // The print data is completed from the response: serial number, current time and remaining
        // money.
        printBean.setSerialNo(data.getSerialNo());
        printBean.setDate(DateUtils.getCurrentTime());
        printBean.setLeftMoney(data.getLeftMoney());
        // Remaining score is printed only in full mode, where points can be involved.
        if (!fastConsume) {
            printBean.setLeftScore(data.getLeftScore());
        }
        // On an unsupported printer model the success dialog shows at once. Otherwise printing
        // runs with the activity's DefaultPrintCallback, which reports through the activity's
        // onPrintPreviewOk and onPrintSkipped hooks.
        if (!BasePrinter.isSupportedModel()) {
            showSuccessDialog();
        } else {
            host.getPrintSetting().printConsume(printBean, activity.new DefaultPrintCallback());
        }
    }

    public void onSuccessClosed() {
        showSuccessDialog();
    }

    public void onSuccessCancelled() {
        showSuccessDialog();
    }

    private void showSuccessDialog() {
        // Tapping the success dialog closes it and finishes the activity after a short delay.
        activity.showDialog(getString(R.string.crm_consume_success), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dismissAndFinish();
            }
        });
    }

    @Override
    public void onConsumeError(String msg) {
        // Errors whose text contains the word for password open the password prompt, which
        // re-sends the same request with the entered password.
        if (msg.contains("密码")) {
            showPasswordDialog();
        } else {
            // Other errors only close their dialog, leaving the entered amounts in place for
            // another attempt.
            activity.showDialog(msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.dismissDialog2();
                }
            });
        }

    }

    @Override
    public void onConsumeFinished() {
        // Sends the current request again unchanged.
        presenter.consume(activity, requestBean);
    }

    @Override
    public void showAmounts(double totalMoney, int usedScore, int usedTicket, float realMoney) {
        // The points deduction is shown as a yuan amount. For example, usedScore 5 displays "抵5元".
        scoreResult.setText("抵" + usedScore + "元");
        ticketText.setText(usedTicket + "元");
        refreshRealMoney(realMoney);
    }

    private void refreshRealMoney(float realMoney) {
        // When the balance covers the bill, the computed real money is shown. Otherwise the card
        // balance is shown, matching the capped charge in submitPayment.
        if (presenter.hasEnoughBalance()) {
            realMoneyView.setText("¥ " + MoneyFormat.formatAmount(realMoney));
        } else {
            realMoneyView.setText("¥ " + presenter.getBalanceText());
        }
    }

    @Override
    public void onScoreChanged(int score) {
        // The watcher is removed while the text is set, so writing the presenter's score does not
        // call setPointsUsed again and loop.
        scoreEdit.removeTextChangedListener(scoreWatcher);
        scoreEdit.setText(score + "");
        scoreEdit.addTextChangedListener(scoreWatcher);
    }

    public void onCardRead(String cardNo) {
        // Overwrites the card number in both beans. In full mode the user still submits with the
        // button.
        requestBean.setCardNo(cardNo);
        printBean.setCardNo(cardNo);
        // 快速消费时读卡后直接提交
        if (fastConsume) {
            submitWithDefaultPassword();
        }
    }

    public void onCardCleared() {
        // Clears the presenter's card first, so a later refreshView skips its own reset for this
        // fragment.
        presenter.setCard(null);
        resetState();
    }

    /**
     * 消费金额编辑监听器
     */
    private TextWatcher moneyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text only swaps the hint; the presenter keeps its last total.
            if (charSequence.length() == 0) {
                totalEdit.setHint(activity.getString(R.string.crm_consume_input_hint));
            } else {
                totalEdit.setHint("");
                // For example, "12.5" becomes 12.5f. Nothing further happens unless a card is
                // loaded.
                float amount = Float.parseFloat(charSequence.toString());
                if (presenter.getCard() != null) {
                    // Fast mode shows the entered amount directly as the real money. Full mode
                    // hands it to the presenter and to the coupon adapter, which uses it for its
                    // own limits.
                    if (fastConsume) {
                        realMoneyView.setText("¥ " + MoneyFormat.formatAmount(amount));
                    } else {
                        presenter.setTotalAmount(amount);
                        if (couponAdapter != null) {
                            couponAdapter.setTotalAmount(amount);
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * 积分编辑监听器
     */
    private TextWatcher scoreWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text means no points. For example, typing "30" calls setPointsUsed(30).
            if (TextUtils.isEmpty(charSequence.toString())) {
                presenter.setPointsUsed(0); // 清空积分不使用积分
            } else {
                int pt = Integer.parseInt(charSequence.toString());
                presenter.setPointsUsed(pt); // 输入积分
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
