/*
 * Shows a list of card code strings in a RecyclerView, one row per string, and passes row taps to
 * an optional listener. The framework calls onCreateViewHolder, which inflates the row and
 * attaches one click handler per holder. It then calls onBindViewHolder, which puts the string at
 * that position into the row's code text. The constructor keeps the list by reference, so a null
 * list gives zero rows.
 */
package cn.com.pelribex.canyin7.server.pay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.pay.listener.ItemClickListener;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter {

    /**
     * Holds only the most recently inflated row view, because each new holder overwrites it.
     */
    private View cardView;
    private ArrayList<String> cards;
    ItemClickListener itemListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardHolder((CardViewHolder) holder, position);
    }

    public CardAdapter(ArrayList<String> cards) {
        this.cards = cards;
    }

    public CardViewHolder createCardHolder(ViewGroup parent, int viewType) {

        cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cards, parent, false);

        CardViewHolder holder = new CardViewHolder(cardView);

        // The handler reads the holder's adapter position when the row is tapped rather than
        // capturing it at creation. A recycled holder shows different positions over its life.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // -1 is what the holder reports while it has no adapter position, for example
                // during a removal, so such taps are dropped.
                if (position != -1) {
                    if (itemListener != null)
                        itemListener.onItemClick(holder.rootView, position);
                }
            }
        });

        return holder;
    }

    public void bindCardHolder(CardViewHolder holder, int position) {
        holder.setCode(cards.get(position));
    }

    /**
     * Caches the row's root view, which is the click target, and the code TextView, both looked up
     * once per inflated row.
     */
    static public class CardViewHolder extends RecyclerView.ViewHolder {

        public TextView codeText;
        public View rootView;

        public CardViewHolder(View view) {
            super(view);
            rootView = view;
            codeText = (TextView) view.findViewById(R.id.tv_code);
        }

        public void setCode(String code) {
            codeText.setText(code);
        }
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    /**
     * Can be set or replaced at any time, because the click handler reads this field on each tap.
     */
    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
