/*
 * Shows the card numbers found in an XML string passed as the "xml" argument and reports the
 * tapped number to the host activity. onCreate reads the argument and onCreateView inflates the
 * layout. setupList then parses the CardNO attributes into cardNos, binds them through CardAdapter
 * and routes clicks to TextCallback.onResult.
 */
package cn.com.pelribex.canyin7.server;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.pay.TextCallback;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Fragment_Vip_Cards extends BaseFragment {

    View rootView;
    private LinearLayout cardsContainer;
    private RecyclerView cardsList;
    private CardAdapter adapter;
    private String xml;
    private List<String> cardNos;

    private TextCallback callback;

    private String tag = "Fragment_Vip_Cards";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TextCallback, otherwise this cast throws
        // ClassCastException during attach.
        callback = (TextCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(tag, "onCreate");

        // The fragment must be created with arguments holding "xml"; the value is read once here
        // and parsed later in onCreateView.
        xml = getArguments().getString("xml");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");

        rootView = inflater.inflate(R.layout.fragment_vip_cards, container, false);
        cardsContainer = (LinearLayout) rootView.findViewById(R.id.ll_cards_list);
        cardsList = (RecyclerView) rootView.findViewById(R.id.rv_cards);
        setupList();
        return rootView;
    }

    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cardsList.setLayoutManager(linearLayoutManager);
        // parseCards must run before the adapter is built, because the adapter keeps a reference
        // to the list it produces.
        parseCards();
        adapter = new CardAdapter(getActivity(), cardNos);
        adapter.setOnItemClickListener(new OnCardClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The adapter shows this same list object, so the position indexes the number the
                // user tapped.
                String cardNo = cardNos.get(position);
                callback.onResult(cardNo);
            }
        });
        cardsList.setAdapter(adapter);
    }

    private void parseCards() {
        Document d = XmlUtils.parse(xml);
        // Uses the first CardList element anywhere in the document and every Card element below it
        // at any depth. cardNos is rebuilt on each call, and a missing CardList leaves root null
        // so the next line throws.
        Element root = (Element) d.getElementsByTagName("CardList").item(0);
        NodeList items = root.getElementsByTagName("Card");
        cardNos = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            // A Card without a CardNO attribute adds an empty string, so rows stay aligned with
            // Card elements.
            String cardNo = item.getAttribute("CardNO");
            cardNos.add(cardNo);
        }
    }

    /**
     * Has a single view type: each row is a CardViewHolder whose text view shows one card number
     * and forwards its clicks with the bound position.
     */
    public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<String> cardNos;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCard((CardViewHolder) holder, position);
        }

        public CardAdapter(Context context, List<String> cardNos) {
            this.context = context;
            this.cardNos = cardNos;
            this.inflater = LayoutInflater.from(context);
        }

        public CardViewHolder createCardHolder(ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.item_cards_no_radiobutton, null);
            CardViewHolder holder = new CardViewHolder(rootView);
            return holder;
        }

        public void bindCard(CardViewHolder holder, final int position) {
            holder.cardNoText.setText(cardNos.get(position));
            // The listener is set again on every bind, so a recycled holder reports its new
            // position; clicks before setOnItemClickListener is called are ignored.
            holder.cardNoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return cardNos == null ? 0 : cardNos.size();
        }

        private OnCardClickListener listener;

        public void setOnItemClickListener(OnCardClickListener listener) {
            this.listener = listener;
        }
    }

    public interface OnCardClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Looks up the tv_code text view once per row, so binding only sets the text and the listener.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        TextView cardNoText;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardNoText = (TextView) itemView.findViewById(R.id.tv_code);
        }
    }
}
