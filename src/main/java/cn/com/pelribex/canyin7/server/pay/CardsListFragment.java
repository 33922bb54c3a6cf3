/*
 * Lists the card numbers found under CardList in an XML argument and reports the tapped card
 * number to the host through PayCallback.onPayResult. onAttach keeps the host as that callback,
 * and onCreate parses the XML into cardNos before any view exists. bindViews then builds the
 * adapter over that same list, so a click position indexes cardNos directly.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.pay.adapter.CardAdapter;
import cn.com.pelribex.canyin7.server.pay.listener.ItemClickListener;
import cn.com.pelribex.canyin7.server.pay.listener.PayCallback;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CardsListFragment extends BaseFragment {
    private Context hostContext;
    private PayCallback listener;
    private RecyclerView cardsList;
    private CardAdapter adapter;
    private String xml;
    private ArrayList<String> cardNos;
    private LinearLayout cardsLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        // The cast throws ClassCastException if the host does not implement PayCallback.
        listener = (PayCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing here, before onCreateView, guarantees cardNos exists when bindViews hands it to
        // the adapter.
        xml = getArguments().getString("xml");
        parseCards();
    }

    private void parseCards() {

        // CardList is required; if it is missing, item(0) returns null and the next call throws
        // NullPointerException.
        Element element = (Element) XmlUtils.parseDocument(xml).
                getElementsByTagName("CardList").item(0);
        NodeList nodeList = element.getElementsByTagName("Card");

        cardNos = new ArrayList<>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element item = (Element) nodeList.item(i);
            // A Card without a CardNO attribute yields an empty string from getAttribute, and that
            // empty entry is still listed.
            String cardNO = item.getAttribute("CardNO");
            cardNos.add(cardNO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cards_list, container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        cardsList = (RecyclerView) v.findViewById(R.id.rv_cards);
        cardsLayout = (LinearLayout) v.findViewById(R.id.ll_cards_list);

        adapter = new CardAdapter(cardNos);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(hostContext, LinearLayoutManager.VERTICAL, false);
        cardsList.setLayoutManager(linearLayoutManager1);
        cardsList.addItemDecoration(new DividerItemDecoration(hostContext, 1));
        adapter.setItemListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter was built over this same list, so the position maps straight to a
                // card number.
                String cardNo = cardNos.get(position);
                listener.onPayResult(cardNo);
            }
        });
        cardsList.setAdapter(adapter);
    }

    /**
     * Expects the card-list XML under the key "xml".
     */
    public static CardsListFragment newInstance(Bundle args) {
        CardsListFragment fragment = new CardsListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
