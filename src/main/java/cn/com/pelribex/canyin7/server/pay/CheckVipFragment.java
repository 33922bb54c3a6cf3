/*
 * Shows a member-card lookup screen inside the payment flow. A search box, a scan button and a
 * card-reader button each pass a card number or code to the hosting activity through PayCallback.
 * The lookup XML arrives either in the arguments or later through setXml, and it decides which
 * child fragment fills the card container. When RetType is 1 the container shows a list of cards;
 * otherwise it shows one card's details together with the payment figures. The host must implement
 * PayCallback, and setPayAmount keeps the amount due shown on the card details in step with the
 * host.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.callback.Checkable;
import cn.com.pelribex.canyin7.server.cardread.PutDownCard;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardCPOS;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardForWangPos;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardHezi;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardShanDe;
import cn.com.pelribex.canyin7.server.cardread.PutDownCardUms;
import cn.com.pelribex.canyin7.server.cardread.PutDownFeiFan;
import cn.com.pelribex.canyin7.server.pay.listener.PayCallback;
import cn.com.pelribex.canyin7.server.scan.Mob_Zxing_Scancode;
import cn.com.pelribex.canyin7.utils.ShopModeChecker;
import cn.com.pelribex.canyin7.utils.ToastUtil;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.util.ArrayList;

public class CheckVipFragment extends BaseFragment implements Checkable {
    private CommonTitleBar titleBar;
    private LinearLayout searchLayout;
    private ImageView searchIcon;
    private EditText searchInput;
    private ImageView clearIcon;
    private FrameLayout cardContainer;
    private View rootView;

    private CardsListFragment cardsFragment;
    private CardInfoFragment cardInfoFragment;

    /**
     * Lookup response XML. When it is null or empty, showCardFragment does nothing and the
     * container stays as it is.
     */
    private String xml;
    /**
     * These payment figures are read from the arguments only to be forwarded to CardInfoFragment.
     * needPay is also overwritten by setPayAmount.
     */
    private Float needPay;
    private Float payAmount = 0F;
    private Float alreadyPay = 0F;
    private boolean showInput;
    private int integralInput;
    private Float storedInput;
    private ArrayList<String> codes;

    /**
     * Set in onAttach by casting the context, so attaching to an activity that does not implement
     * PayCallback throws ClassCastException.
     */
    PayCallback host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (PayCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters here. Views must be bound before loadArguments runs, because
        // loadArguments ends in showCardFragment, which toggles the search and clear icons.
        rootView = inflater.inflate(R.layout.fragment_check_vip, container, false);
        bindViews(rootView);
        loadArguments();
        bindListeners();
        return rootView;
    }

    private void bindViews(View v) {
        searchIcon = (ImageView) v.findViewById(R.id.iv_search);
        searchInput = (EditText) v.findViewById(R.id.et_search);
        clearIcon = (ImageView) v.findViewById(R.id.iv_del);
        searchLayout = (LinearLayout) v.findViewById(R.id.ll_search);
        cardContainer = (FrameLayout) v.findViewById(R.id.fg_vip_info);
        titleBar = (CommonTitleBar) v.findViewById(R.id.titlebar);
    }

    private void loadArguments() {
        // getArguments must not be null. newInstance always sets it; a fragment created any other
        // way fails on the first getString.
        Bundle args = getArguments();
        xml = args.getString("xml");
        storedInput = args.getFloat("storedInput", 0F);
        integralInput = args.getInt("integralInput");
        needPay = args.getFloat("needPay", 0F);
        alreadyPay = args.getFloat("alreadyPay", 0F);
        showInput = args.getBoolean("showInput", false);
        codes = args.getStringArrayList("codes");
        // The card-reader button is shown only for shop modes that ShopModeChecker reports as
        // supported.
        if (ShopModeChecker.isSupportedMode())
            titleBar.setNfcVisibility(View.VISIBLE);
        else
            titleBar.setNfcVisibility(View.GONE);

        // With card input turned off, the field gets TYPE_NULL, so focusing it does not bring up
        // the soft keyboard.
        if (!app.isCardInput()) {
            searchInput.setInputType(InputType.TYPE_NULL);
        }
        showCardFragment();
    }

    private void bindListeners() {
        //拦截touch事件，防止穿透
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Back, clear and search all go through host, so closing this fragment and clearing its
        // card view are left to the activity.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.closeVipFragment();
            }
        });

        titleBar.setScanClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner and every card-reader screen are launched with 0, the only request
                // code onActivityResult acts on, so whichever of them returns a code leads to a
                // search.
                startActivityWithTransition(Mob_Zxing_Scancode.class, 0);
            }
        });

        titleBar.setNfcClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes are tested in order and the first match picks the reader screen. Modes 2
                // and 10 share one screen, and any mode not listed gets a toast instead.
                if (ShopModeChecker.isMode1())
                    startActivityWithTransition(PutDownCard.class, 0);
                else if (ShopModeChecker.isMode2() || ShopModeChecker.isMode10())
                    startActivityWithTransition(PutDownCardForWangPos.class, 0);
                else if (ShopModeChecker.isMode7()) {
                    startActivityWithTransition(PutDownCardUms.class, 0);
                } else if (ShopModeChecker.isMode4()) {
                    startActivityWithTransition(PutDownCardHezi.class, 0);
                } else if (ShopModeChecker.isMode8()) {
                    startActivityWithTransition(PutDownCardCPOS.class, 0);
                } else if (ShopModeChecker.isMode9()) {
                    startActivityWithTransition(PutDownFeiFan.class, 0);
                } else if (ShopModeChecker.isMode11()) {
                    startActivityWithTransition(PutDownCardShanDe.class, 0);
                } else {
                    ToastUtil.showToast(activity, "不支持刷会员卡");
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onCancelCard();
            }
        });
    }

    private void submitSearch() {
        // Input is trimmed, so a blank or spaces-only entry is rejected with a toast and never
        // reaches the host.
        String input = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(getContext(), "请输入会员卡号/手机号等", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the trimmed text is handed to the host; any lookup result is not handled in this
        // method.
        host.onPayResult(input);
    }

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Both hiding and pausing the fragment drop the soft keyboard, so it does not stay over
        // whatever replaces this screen.
        if (hidden)
            hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Only a successful result is used, so a cancelled scan leaves the input
                // untouched. The barCode text is written into the field, and performClick then
                // reuses submitSearch, so the scanned code passes the same empty check and goes
                // straight to the host.
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("barCode");
                    searchInput.setText(result);
                    searchIcon.performClick();
                }
                break;
            default:
                break;
        }

    }

    private void showCardFragment() {
        // Null or empty XML returns early, leaving whatever child is already in the container.
        if (TextUtils.isEmpty(xml))
            return;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        //RetType为1时显示会员卡列表
        if ("1".equals(XmlUtils.parse(xml)
                .getElementsByTagName("RetType")
                .item(0).getTextContent())) {
            clearIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            args.putString("xml", xml);
            cardsFragment = CardsListFragment.newInstance(args);
            ft.replace(R.id.fg_vip_info, cardsFragment, "CARDS_FRAGMENT");
            // commitAllowingStateLoss lets this run from setXml even after the activity has saved
            // its state, but the change is lost if that state is later restored.
            ft.commitAllowingStateLoss();
        } else {
            searchIcon.setVisibility(View.GONE);
            clearIcon.setVisibility(View.VISIBLE);
            args.putString("xml", xml);
            // Only the single-card view receives the payment figures; the list view gets the XML
            // alone.
            args.putFloat("storedInput", storedInput);
            args.putInt("integralInput", integralInput);
            args.putFloat("needPay", needPay);
            args.putFloat("alreadyPay", alreadyPay);
            args.putBoolean("showInput", showInput);
            args.putStringArrayList("codes", codes);
            cardInfoFragment = CardInfoFragment.newInstance(args);
            ft.replace(R.id.fg_vip_info, cardInfoFragment, "CARD_INFO");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Removes whichever child sits in the card container and puts the search icon back. It uses
     * plain commit, which throws if called after the activity has saved its state.
     */
    public void clearCardFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentById(R.id.fg_vip_info);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commit();
        }
        searchIcon.setVisibility(View.VISIBLE);
        clearIcon.setVisibility(View.GONE);
    }

    public static CheckVipFragment newInstance(Bundle args) {
        CheckVipFragment fragment = new CheckVipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the XML and rebuilds the child fragment immediately, so it must only be called
     * after onCreateView has bound the icons.
     */
    public void setXml(String xml) {
        this.xml = xml;
        showCardFragment();
    }

    /**
     * Updates needPay for later rebuilds and, when the card details are on screen, pushes the
     * value to them directly. For example, setPayAmount(30F) while CardInfoFragment is visible
     * calls setNeedPay(30F) at once; if it is not visible, 30 only reaches it on the next
     * showCardFragment.
     */
    public void setPayAmount(Float payAmount) {
        this.payAmount = payAmount;
        needPay = payAmount;
        if (cardInfoFragment != null && cardInfoFragment.isVisible()) {
            cardInfoFragment.setNeedPay(needPay);
        }
    }
}
