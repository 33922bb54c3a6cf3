/*
 * Shows a caller-owned list of ordered items with an optional footer after the last one, and turns
 * taps into OnBookedItemClickListener calls carrying the row's current position. Each item keeps
 * its own expanded flag, so an open action bar survives scrolling and rebinding. The set-meal flag
 * decides which buttons a row gets, and after the listener makes its changes the caller calls
 * refreshItems.
 */
package cn.com.pelribex.canyin7.server.booked;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;

import java.util.List;

/**
 * 可编辑的预点单菜品列表，最后一个位置是备注脚。
 * iSMItemFlg 2 的套餐明细行前加 ">"，不能删除和改数量；套餐主菜（1）可修改；普通菜（0）可拆分。
 */
public class BookedOrderAdapter extends RecyclerView.Adapter<BookedOrderAdapter.OrderViewHolder> {
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    private Context context;
    private List<Mob_My_OrderList_ItemList> items;
    private View footerView;
    private OnBookedItemClickListener listener;

    public BookedOrderAdapter(Context context, List<Mob_My_OrderList_ItemList> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnBookedItemClickListener listener) {
        this.listener = listener;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the single position just past the items; with 5 items that is position
        // 5.
        return (footerView != null && position == items.size()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new OrderViewHolder(footerView, false);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_order_list_item, parent, false);
        return new OrderViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int position) {
        // The footer is left as supplied, because its holder has no child views to fill.
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        final Mob_My_OrderList_ItemList item = items.get(position);
        boolean isChild = item.getSetMealFlg() == 2;
        // The size follows an underscore when there is one: name Rice with size Large shows
        // Rice_Large, or >Rice_Large for a set-meal child.
        String name = TextUtils.isEmpty(item.getSizeName()) ? item.getName() : item.getName() + "_" + item.getSizeName();
        holder.nameView.setText(isChild ? ">" + name : name);
        holder.priceView.setText(item.getPrice());
        holder.countView.setText(item.getQty());
        holder.requestView.setText(item.getRequest());
        holder.requestImage.setImageResource(TextUtils.isEmpty(item.getRequest()) ? R.drawable.ic_editer : R.drawable.ic_editer_active);
        // Child rows never expand, even if their flag is set.
        holder.detailPanel.setVisibility(!isChild && item.getIsOpen() ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the plus and minus buttons' space so child rows stay aligned, while the
        // delete button is removed from the layout with GONE.
        holder.plusButton.setVisibility(isChild ? View.INVISIBLE : View.VISIBLE);
        holder.subButton.setVisibility(isChild ? View.INVISIBLE : View.VISIBLE);
        holder.deleteButton.setVisibility(isChild ? View.GONE : View.VISIBLE);
        // Revise appears only for a set-meal main item (flag 1) and split only for a plain item
        // (flag 0); a child (flag 2) gets neither.
        holder.reviseButton.setVisibility(item.getSetMealFlg() == 1 ? View.VISIBLE : View.GONE);
        holder.splitButton.setVisibility(item.getSetMealFlg() == 0 ? View.VISIBLE : View.GONE);

        // 点击行展开/收起操作栏
        holder.panel.setOnClickListener(isChild ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the item, so notifyItemChanged redraws only this row with its
                // new state.
                item.setIsOpen(!item.getIsOpen());
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        // Listeners are set again on every bind because recycled holders still carry the previous
        // item's listeners; the row listener above is null for child rows, so tapping them does
        // nothing.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from the bind, so it stays
                // right after rows above are inserted or removed. It is negative while the holder
                // has no adapter position, and the tap is then dropped.
                int pos = holder.getAdapterPosition();
                if (listener == null || pos < 0) {
                    return;
                }
                if (v == holder.deleteButton) {
                    listener.onDeleteClick(pos);
                } else if (v == holder.plusButton) {
                    listener.onPlusClick(pos);
                } else if (v == holder.subButton) {
                    listener.onMinusClick(pos);
                } else if (v == holder.requestImage) {
                    listener.onRequestClick(pos);
                } else if (v == holder.splitButton) {
                    listener.onSplitClick(pos);
                } else if (v == holder.reviseButton) {
                    listener.onUpdateClick(pos);
                }
            }
        };
        holder.deleteButton.setOnClickListener(click);
        holder.plusButton.setOnClickListener(click);
        holder.subButton.setOnClickListener(click);
        holder.requestImage.setOnClickListener(click);
        holder.splitButton.setOnClickListener(click);
        holder.reviseButton.setOnClickListener(click);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, priceView, countView, requestView;
        ImageView subButton, plusButton, requestImage, reviseButton, splitButton, deleteButton;
        ViewGroup panel, detailPanel;

        public OrderViewHolder(View view, boolean isItem) {
            super(view);
            // The footer holder keeps all its fields null, so only code behind the type check may
            // touch them.
            if (!isItem) {
                return;
            }
            nameView = (TextView) view.findViewById(R.id.tvName);
            priceView = (TextView) view.findViewById(R.id.tvPrice);
            countView = (TextView) view.findViewById(R.id.tvCount);
            requestView = (TextView) view.findViewById(R.id.tvRequest);
            subButton = (ImageView) view.findViewById(R.id.btnSub);
            plusButton = (ImageView) view.findViewById(R.id.btnPlus);
            requestImage = (ImageView) view.findViewById(R.id.imgRequest);
            reviseButton = (ImageView) view.findViewById(R.id.btnRevise);
            splitButton = (ImageView) view.findViewById(R.id.btnSplit);
            deleteButton = (ImageView) view.findViewById(R.id.btnDelete);
            panel = (ViewGroup) view.findViewById(R.id.llPanel);
            detailPanel = (ViewGroup) view.findViewById(R.id.llPanelInfo);
        }
    }
}
