/*
 * Binds a caller-owned list of BookedDishItem rows to a RecyclerView. Once setFooterView is
 * called, one extra position after the last dish shows the footer view as given. The list is held
 * by reference, so the caller changes it and then calls refreshList.
 */
package cn.com.pelribex.canyin7.server.booked;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

import java.util.ArrayList;

/**
 * 预点单菜品列表（只读），最后一个位置是备注脚
 */
public class BookedDishAdapter extends RecyclerView.Adapter<BookedDishAdapter.DishViewHolder> {
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_DISH = 2;

    private Context context;
    private ArrayList<BookedDishItem> items;
    private View footerView;

    public BookedDishAdapter(Context context, ArrayList<BookedDishItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 dishes and a footer, positions 0 to 2 are dishes and position 3 is the footer;
        // without a footer every position is a dish.
        return (footerView != null && position == items.size()) ? TYPE_FOOTER : TYPE_DISH;
    }

    @Override
    public int getItemCount() {
        return items.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public DishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer holder wraps the supplied view as is, and its text fields stay null.
            return new DishViewHolder(footerView, false);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_booked_dish, parent, false);
        return new DishViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(DishViewHolder holder, int position) {
        // The type check keeps the footer from being bound, since its holder has no text views.
        if (getItemViewType(position) == TYPE_DISH) {
            BookedDishItem item = items.get(position);
            holder.nameText.setText(item.name);
            holder.priceText.setText(item.price);
            holder.countText.setText(item.qty);
        }
    }

    public class DishViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView priceText;
        TextView countText;

        public DishViewHolder(View view, boolean isDish) {
            super(view);
            if (isDish) {
                nameText = (TextView) view.findViewById(R.id.tv_name);
                priceText = (TextView) view.findViewById(R.id.tv_price);
                countText = (TextView) view.findViewById(R.id.tv_count);
            }
        }
    }
}
