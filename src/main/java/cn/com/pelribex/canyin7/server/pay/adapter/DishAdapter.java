/*
 * Lists the items of a bill on the checkout screen, with an optional footer row after the last
 * item. When a footer view is set, getItemCount adds one row. getItemViewType gives that last
 * position type 1 and every other position type 2. createDishHolder wraps the supplied footer view
 * for type 1 and inflates an item row otherwise. bindDishHolder fills only type-2 rows, with name
 * and size, quantity, unit price, discount and total, so the footer keeps the content its caller
 * gave it.
 */
package cn.com.pelribex.canyin7.server.pay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.utils.PriceText;

import java.util.List;

/**
 * 结账界面账单列表
 */
public class DishAdapter extends RecyclerView.Adapter {

    private Context context;
    List<PayBill.Item> items;
    /**
     * A single caller-supplied view, wrapped as it is rather than inflated from a layout.
     */
    private View footerView;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDishHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDishHolder((DishViewHolder) holder, position);
    }

    /**
     * Only replaces the list reference, with no notify call, so rows already on screen are not
     * redrawn by this method.
     */
    public void setItems(List<PayBill.Item> items) {
        this.items = items;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // Once the footer is set, getItemCount has grown by one, so getItemCount() - 1 is the
        // footer's position. For example, 3 items give a count of 4 and an insertion at position
        // 3.
        notifyItemInserted(getItemCount() - 1);
    }

    public DishAdapter(Context context, List<PayBill.Item> items) {
        this.context = context;
        this.items = items;
    }

    public DishViewHolder createDishHolder(ViewGroup parent, int viewType) {
        DishViewHolder holder;
        // getItemViewType returns 1 only while a footer is set. The null check also keeps a type-1
        // request from wrapping a null view.
        if ((footerView != null) && (viewType == 1)) {// 最后一个位置
            holder = new DishViewHolder(footerView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dish_info, parent, false);
            holder = new DishViewHolder(view);
        }

        return holder;
    }

    public void bindDishHolder(DishViewHolder holder, int position) {
        // Type 2 marks an item row whose position indexes items directly. The footer position is
        // one past the end of items and is left unbound.
        if (getItemViewType(position) == 2) {
            holder.bindItem(items.get(position));
        }
    }

    public class DishViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameText;
        public TextView countText;
        public TextView unitPriceText;
        public TextView discountText;
        public TextView totalText;

        public DishViewHolder(View view) {
            super(view);
            if (items == footerView) {
                return;
            }
            rootView = view;
            nameText = (TextView) view.findViewById(R.id.tv_name);
            countText = (TextView) view.findViewById(R.id.tv_count);
            unitPriceText = (TextView) view.findViewById(R.id.tv_unit_price);
            discountText = (TextView) view.findViewById(R.id.tv_discount);
            totalText = (TextView) view.findViewById(R.id.tv_total);
        }

        public void bindItem(PayBill.Item item) {
            String sizeName = item.ItemSizeName;
            String sizeId = item.ItemSizeID;

            // Items whose SMItemFlg is 2 get a leading " >" before the name. A size id of "-1"
            // means no suffix; any other id appends "_" and the size name, so "Rice" with size
            // "Large" becomes "Rice_Large".
            if (item.SMItemFlg == 2) {
                if (sizeId.equals("-1")) {
                    nameText.setText(" >" + item.ItemName);
                } else {
                    nameText.setText(" >" + item.ItemName + "_" + sizeName);
                }
            } else {
                if (sizeId.equals("-1")) {
                    nameText.setText(item.ItemName);
                } else {
                    nameText.setText(item.ItemName + "_" + sizeName);
                }
            }
            countText.setText(item.Qty);
            // Unit price, discount and total all go through the same PriceText formatting with
            // false as the second argument.
            unitPriceText.setText(PriceText.formatPriceString(item.Price, false));
            discountText.setText(PriceText.formatPriceString(item.TotalDiscount, false));
            totalText.setText(PriceText.formatPriceString(item.LastTotal, false));
        }
    }

    private int footerCount() {
        return footerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items and a footer, the count is 4 and position 3 is type 1. Without a footer,
        // the count is 3 and every position, including 2, is type 2.
        return (position == getItemCount() - 1) ? (footerView != null ? 1 : 2) : 2;
    }

    @Override
    public int getItemCount() {
        // items is read without a null check, so it must be set before the list is laid out.
        return items.size() + footerCount();
    }

}
