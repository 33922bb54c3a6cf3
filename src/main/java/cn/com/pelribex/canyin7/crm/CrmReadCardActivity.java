/*
 * Abstract base for screens that look up a member card by typed number, NFC read or barcode scan,
 * show the matching card, and hand card-specific work to a subclass fragment and bottom bar.
 * initViews finds the views, attaches the fragment from createFragment, then places the
 * createBottomBar result in the bottom container; initData builds the presenter and bindListeners
 * wires search, clear, delete, title bar and list clicks. Searches go through searchCard to
 * QueryCardPresenter, whose callbacks switch between the no-result text, the card list and the
 * detail group. The loaded card is kept in cardDetail and handed to fragments through
 * getCardDetail.
 */
package cn.com.pelribex.canyin7.crm;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.crm.bean.CardBean;
import cn.com.pelribex.canyin7.crm.bean.CardDetailBean;
import cn.com.pelribex.canyin7.crm.bean.QueryCardByMobileResponseBean;
import cn.com.pelribex.canyin7.crm.bean.QueryCardResponseBean;
import cn.com.pelribex.canyin7.crm.service.QueryCardPresenter;
import cn.com.pelribex.canyin7.crm.service.QueryCardView;
import cn.com.pelribex.canyin7.crm.view.CardListAdapter;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.utils.ShopModeChecker;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import com.stats.agent.StatisticsAgent;

import java.util.List;

/**
 * 会员卡读查相关公共代码的抽象父类
 */
public abstract class CrmReadCardActivity extends CrmBaseActivity implements
    View.OnClickListener, CardInfoProvider, QueryCardView {
    private EditText searchInput;
    private ListView cardList;
    private TextView noSearchText;
    private ViewGroup detailGroup;
    /**
     * Created on the first list result, then reused with new data for later results.
     */
    private CardListAdapter cardListAdapter;

    private ImageView deleteButton;
    // 卡片信息区域
    private TextView cardName, cardNoText, ownerText, scoreText, mobileText, moneyText;
    private ViewGroup cardInfoGroup, bottomBarContainer;
    private CommonTitleBar titleBar;

    /**
     * Built in initData; searchCard, showCardByNo and list item clicks all query through it.
     */
    private QueryCardPresenter cardPresenter;

    // 需要的时候强转为具体子类型的CrmBaseFragment
    protected CrmBaseFragment fragment;

    // 读查过程中的cardDetail数据，cardInfoGroup的显示同步于此
    protected CardDetailBean cardDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_readcard;
    }

    @Override
    protected void initViews() {
        searchInput = (EditText) findViewById(R.id.crm_charge_search_input);
        cardList = (ListView) findViewById(R.id.crm_charge_list);
        noSearchText = (TextView) findViewById(R.id.crm_charge_no_search);
        detailGroup = (ViewGroup) findViewById(R.id.crm_charge_detail_group);

        deleteButton = (ImageView) findViewById(R.id.crm_cardinfor_delete);
        cardName = (TextView) findViewById(R.id.crm_card_name);
        cardNoText = (TextView) findViewById(R.id.crm_card_no);
        mobileText = (TextView) findViewById(R.id.crm_card_mobile);
        moneyText = (TextView) findViewById(R.id.crm_card_money);
        ownerText = (TextView) findViewById(R.id.crm_card_owner);
        scoreText = (TextView) findViewById(R.id.crm_card_score);
        cardInfoGroup = (ViewGroup) findViewById(R.id.crm_cardinfor);
        bottomBarContainer = (ViewGroup) findViewById(R.id.crm_readcard_bottombar_container);
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);

        // The fragment must exist before createBottomBar runs, because subclasses bind their
        // bottom bar to the fragment field they set in createFragment.
        attachFragment();

        // 子类通过重写父类的装配方法，可添加自己的底部栏和响应处理
        ViewGroup bottomBar = createBottomBar();
        bottomBarContainer.addView(bottomBar);
        // When the shop mode is not supported, only the NFC read button is hidden; the scan button
        // stays.
        if (!ShopModeChecker.isSupportedMode()) {
          titleBar.setNfcVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        cardPresenter = new QueryCardPresenter(this);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.crm_charge_search).setOnClickListener(this);
        findViewById(R.id.crm_charge_search_clear).setOnClickListener(this);
        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }).setNfcClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readCard();
            }
        })
        .setScanClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBarcodeForCard();
            }
        });

        deleteButton.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyevent) {
                // Only the keyboard's search action starts a query; returning false leaves the
                // editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchCard();
                }
                return false;
            }
        });

        cardList.setOnItemClickListener(onItemClickListener);
    }


    private void attachFragment() {
        fragment = createFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The subclass fragment is added to crm_fragment_container under the tag "unique".
        transaction.add(R.id.crm_fragment_container, fragment, "unique");
        transaction.commit();
    }

    protected void setTitleText(String title) {
        titleBar.setTitle(title);
    }

    /**
     * 只显示Detail部分
     */
    protected void showDetailOnly() {
        // Used by fast consume: only the detail area is left, and the card info, delete button and
        // search row are hidden as well.
        showOnly(detailGroup);
        // 不显示删除、查找卡等按钮
        deleteButton.setVisibility(View.GONE);
        cardInfoGroup.setVisibility(View.GONE);
        findViewById(R.id.crm_charge_search_group).setVisibility(View.GONE);
    }

    /**
     * 不显示顶部标题栏上的读卡、扫码按钮
     */
    protected void hideTitleBarButtons() {
        titleBar.setNfcVisibility(View.GONE).setScanVisibility(View.GONE);
    }

    /**
     * Receives the id of the clicked view and returns the tag passed to StatisticsAgent.onEvent for it.
     */
    protected abstract String getActionTag(int id);

    /**
     * Called at the end of clearCardInfo, after cardDetail has been nulled and the input emptied.
     */
    protected abstract void afterCardCleared();

    /**
     * 子类通过重写此方法，可在公用底部按钮栏里添加自己的部分，连接自己的业务处理函数
     * 为了不改变父类布局，父类添加了布局容器，子类通过返回容器来添加自己的底部按钮栏
     * @return - 完成自己底部栏加载的布局容器
     */
    protected abstract ViewGroup createBottomBar();

    /**
     * Called once from attachFragment; the result is stored in fragment and added to the
     * container.
     */
    protected abstract CrmBaseFragment createFragment();

    /**
     * 查卡成功后由子类刷新自己的视图
     */
    protected abstract void onCardDetailLoaded();

    @Override
    public void onClick(View v) {
        // Search and delete report a statistics event tagged by getActionTag; clearing the input
        // reports nothing.
        switch (v.getId()) {
            case R.id.crm_charge_search:
                StatisticsAgent.onEvent(this, this.getActionTag(v.getId()));
                searchCard();
                break;
            case R.id.crm_charge_search_clear:
                searchInput.setText("");
                break;
            case R.id.crm_cardinfor_delete:
                StatisticsAgent.onEvent(this, this.getActionTag(v.getId()));
                clearCardInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 清除卡片信息
     */
    private void clearCardInfo() {
        // cardDetail is nulled first, so the subclass hook in afterCardCleared already sees
        // getCardDetail return null.
        cardDetail = null;
        cardInfoGroup.setVisibility(View.GONE);
        searchInput.setText("");
        afterCardCleared();
    }

    /**
     * 读到卡号后查找卡
     */
    @Override
    protected void onCardBarcode(String cardNo) {
        // A scanned card number is handled exactly like a typed one: it is put into the input and
        // searched.
        searchInput.setText(cardNo);
        searchCard();
    }

    /**
     * Payment barcodes are ignored here; Mob_CRM_Charge overrides this to pass them to its
     * fragment.
     */
    @Override
    protected void onPayBarcode(String barcode) {

    }

    /**
     * 根据卡号查找卡
     */
    @Override
    protected void onCardRead(String cardno) {
        searchInput.setText(cardno);
        searchCard();
    }

    /**
     * 搜索运算
     */
    private void searchCard() {
        hideKeyboard();
        String cardno = searchInput.getText().toString();
        // An empty input shows an error on the field and sends no query. Otherwise the raw text
        // goes to the presenter, and its result arrives in onCardLoaded or onCardByMobileLoaded.
        if (TextUtils.isEmpty(cardno)) {
            searchInput.setError(getString(R.string.crm_error_null_cardsearch));
        }
        else {
            cardPresenter.queryCard(this, cardno);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Shows the detail area before querying by exact number. Unlike showOnly, it leaves the bottom
     * bar's visibility unchanged.
     */
    protected void showCardByNo(String cardno) {
        detailGroup.setVisibility(View.VISIBLE);
        noSearchText.setVisibility(View.GONE);
        cardList.setVisibility(View.GONE);
        cardPresenter.queryByCardNo(this, cardno);
    }

    /**
     * Exactly one of the three panels is made visible, and the bottom bar only goes with the
     * detail group. Passing any other view hides all three panels and the bottom bar.
     */
    private void showOnly(View view) {
        noSearchText.setVisibility(view == noSearchText ? View.VISIBLE : View.GONE);
        detailGroup.setVisibility(view == detailGroup ? View.VISIBLE : View.GONE);
        cardList.setVisibility(view == cardList ? View.VISIBLE : View.GONE);
        if (view == detailGroup) {
            findViewById(R.id.crm_readcard_bottombar_container).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.crm_readcard_bottombar_container).setVisibility(View.GONE);
        }
    }

    /**
     * 显示卡片列表
     */
    private void showCardList(List<CardBean> list) {
        // The first call creates and sets the adapter; later calls swap in the new list and
        // notify, so the ListView keeps one adapter.
        if (cardListAdapter == null) {
            cardListAdapter = new CardListAdapter(list);
            cardList.setAdapter(cardListAdapter);
        } else {
            cardListAdapter.setCards(list);
            cardListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据cardDetail显示详细卡面信息，卡号每4位一组显示
     */
    private void showCardInfo() {
        cardInfoGroup.setVisibility(View.VISIBLE);
        cardName.setText(cardDetail.getKindName());
        ownerText.setText(cardDetail.getName());
        mobileText.setText(cardDetail.getMobile());
        scoreText.setText(cardDetail.getCardScore());
        // The balance is shown after a yen sign and a space.
        moneyText.setText("¥ " + cardDetail.getBalanceMoney());
        // The number is grouped by four characters with two spaces between groups, and no spaces
        // come after the last character. For example, "12345678901" becomes "1234  5678  901".
        // With "12345678", i=3 appends '4' plus spaces, and i=7 is the last index, so it appends
        // '8' alone.
        StringBuffer buf = new StringBuffer();
        String cardno = cardDetail.getCardNo();
        for (int i = 0; i < cardno.length(); i++) {
            if (i % 4 == 3) {
                if (i != cardno.length() - 1) {
                    buf.append(cardno.charAt(i)).append("  ");
                }
                else {
                    buf.append(cardno.charAt(i));
                }
            }
            else {
                buf.append(cardno.charAt(i));
            }
        }
        cardNoText.setText(buf.toString());
    }

    @Override
    public void onCardLoaded(QueryCardResponseBean bean) {
        // Only the first card in the response is used. A null or empty list shows the no-result
        // text.
        if (bean.getCardInfoList() != null && bean.getCardInfoList().size() > 0) {
            cardDetail = (CardDetailBean) bean.getCardInfoList().get(0);
            //查卡成功调用
            onCardDetailLoaded();
            showCardInfo();
            showOnly(detailGroup);
        }
        else {
            showOnly(noSearchText);
        }
    }

    @Override
    public void onCardError(String msg) {
        // Errors are shown in a dialog whose button only dismisses it.
        showDialog(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog2();
            }
        });
    }

    @Override
    public void onCardFinished() {
        // Runs searchCard again with whatever text is in the input at that time.
        searchCard();
    }

    @Override
    public void onCardByMobileLoaded(QueryCardByMobileResponseBean bean) {
        // Several matches are shown as a list. Picking one queries that card's number, and the
        // result comes back through onCardLoaded.
        if (bean.getCardsimInfo() != null && bean.getCardsimInfo().size() > 0) {
            showOnly(cardList);
            List<CardBean> list = bean.getCardsimInfo();
            showCardList(list);
        } else {
            showOnly(noSearchText);
        }
    }

    @Override
    public void onCardByMobileError(String msg) {
        showDialog(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog2();
            }
        });
    }

    @Override
    public void onCardByMobileFinished() {
        searchCard();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter's current card list, which is the last list given to
            // showCardList.
            String cardno = cardListAdapter.getCards().get(position).getCardNo();
            cardPresenter.queryByCardNo(CrmReadCardActivity.this, cardno);
        }

    };

    @Override
    public CardDetailBean getCardDetail() {
        // Null before any card loads and after clearCardInfo.
        return cardDetail;
    }

    @Override
    public PrintDispatcher getPrintSetting() {
        // Returns the printHelper inherited from the base activity.
        return printHelper;
    }
}
