/*
 * Lists other payment methods in a RecyclerView and marks one of them as selected. Each row shows
 * the method's name. bindOthersHolder shows the mark icon only on the row whose position equals
 * selectedIndex. Row taps go to the adapter's own OnItemClickListener with the tapped view and its
 * position. The adapter never changes the selection itself, so the mark moves only after
 * setSelectedIndex and a rebind of the affected rows.
 */
package cn.com.pelribex.canyin7.server.pay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.pay.bean.OtherPayBean;

import java.util.ArrayList;

/**
 * 其他支付适配器
 */
public class OthersAdapter extends RecyclerView.Adapter {

    private ArrayList<OtherPayBean> items;
    /**
     * Starts at 0, so the first row is marked until setSelectedIndex is called. A value outside 0
     * to count minus 1 marks no row.
     */
    private int selectedIndex;
    OnItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOthersHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOthersHolder((OthersViewHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public OthersAdapter(ArrayList<OtherPayBean> items) {
        this.items = items;
    }

    public OthersViewHolder createOthersHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pay_others, parent, false);
        OthersViewHolder holder = new OthersViewHolder(view);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // -1 means the holder has no adapter position at that moment, so the tap is
                // dropped.
                if (position != -1) {
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            }
        });
        return holder;
    }

    public void bindOthersHolder(OthersViewHolder holder, int position) {
        // The selection test is a plain position comparison, so after items are inserted or
        // removed the mark follows the index, not the payment method.
        holder.bind(items.get(position), selectedIndex == position);
    }

    static public class OthersViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameText;
        public ImageView markIcon;

        public OthersViewHolder(View view) {
            super(view);
            rootView = view;
            nameText = (TextView) view.findViewById(R.id.tv_name);
            markIcon = (ImageView) view.findViewById(R.id.iv_mark);
        }

        public void bind(OtherPayBean bean, boolean marked) {
            nameText.setText(bean.getName());
            // GONE removes the icon from the layout, so unmarked rows take no space for it.
            if (marked)
                markIcon.setVisibility(View.VISIBLE);
            else markIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index, with no notify call, so rows already on screen keep their old mark
     * until they are rebound.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
