/*
 * Shows order items in a RecyclerView. Each row gets a name, a price, an optional unit and a
 * status flag, and is marked selected when checkedMap holds true for the item's id.
 * onBindViewHolder goes through bindItemHolder, which fills the holder and then runs the name,
 * unit and flag helpers. Every row's click comes back to onClick, which passes the stored position
 * to the registered listener. The items, checkedMap and topMargin setters never notify the
 * RecyclerView, so callers must ask for a redraw after changing them.
 */
package cn.com.pelribex.canyin7.xiaomai.home.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.utils.PriceText;
import cn.com.pelribex.canyin7.xiaomai.home.model.OrderItem;

import java.util.List;
import java.util.Map;

@Deprecated
public class ItemAdapter extends RecyclerView.Adapter  implements View.OnClickListener {
    /**
     * The constructor keeps the caller's list, and setItems changes it in place, so the caller and
     * the adapter share the same contents.
     */
    private List<OrderItem> items;
    /**
     * bindItemHolder applies this only to positions 0 and 1; every other row gets a margin of 0.
     */
    private int topMargin;
    /**
     * Keyed by item id, where a missing key or false means not selected. It must be set before the
     * first bind, because bindItemHolder reads it without a null check.
     */
    private Map<String, Boolean> checkedMap;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only ItemHolder instances.
        bindItemHolder((ItemHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setTopMargin(int margin) {
        this.topMargin = margin;
    }

    /**
     * May stay null, in which case onClick does nothing.
     */
    private OnItemClickListener listener;

    public ItemAdapter(List<OrderItem> items) {
        this.items = items;
    }

    /**
     * Clears and refills the existing list instead of replacing it, so the constructor's list must
     * be mutable and non-null. A null argument leaves the adapter empty.
     */
    public void setItems(List<OrderItem> items) {
        this.items.clear();

        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setCheckedMap(Map<String, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }



    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_itemlist_item, parent, false);
        return new ItemHolder(itemView);
    }

    public void bindItemHolder(ItemHolder holder, int position) {
        holder.position = position;
        holder.item = items.get(position);
        // The price string is parsed as a float, so a non-numeric price throws
        // NumberFormatException during binding.
        holder.priceView.setText(PriceText.formatPrice(Float.parseFloat(holder.item.price), true));
        // Stores the position as the view's tag, and onClick reads it back. This one listener
        // instance serves every row.
        holder.layoutView.setTag(position);
        holder.layoutView.setOnClickListener(this);

        Boolean selected = checkedMap.get(holder.item.id);
        // A missing id gives null, which counts as unselected instead of failing on unboxing.
        holder.layoutView.setSelected(selected != null && selected);

        bindName(holder);
        bindUnit(holder);
        bindFlag(holder);

        // The margin is set on every bind because a recycled view keeps the previous row's params.
        // For example, a view first bound at position 0 and reused at position 5 goes back to a
        // margin of 0.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.layoutView.getLayoutParams();
        if (position < 2) {
            params.topMargin = topMargin;
        } else {
            params.topMargin = 0;
        }
    }


    /**
     * Shrinks the text as the name gets longer: 9 characters give 16sp, 11 give 13sp, and 13 or
     * more give 10sp. The name must be non-null, since its length is read first.
     */
    private void bindName(ItemHolder holder) {
        String name = holder.item.name;
        if (name.length() < 10) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else if (name.length() < 13) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else if (name.length() < 17) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        holder.nameView.setText(name);
    }

    private void bindFlag(ItemHolder holder) {
        // Only statuses 5, 4 and 7 show a flag, and any other status hides it. Each branch sets
        // visibility, background, text and colour, because a recycled view keeps its old values.
        switch (holder.item.status) {
            case 5:
                holder.flagView.setVisibility(View.VISIBLE);
                holder.flagView.setBackgroundResource(R.drawable.shape_item_flag_basic);
                // When multiSizeFlag is non-zero the flag shows the label alone. Otherwise currentSaleQty
                // is appended with one decimal, e.g. 2 becomes "限 2.0".
                if (holder.item.multiSizeFlag != 0) {
                    holder.flagView.setText("限");
                } else {
                    holder.flagView.setText("限 " + MoneyFormat.formatOneDecimal(holder.item.currentSaleQty));
                }
                holder.flagView.setTextColor(Color.parseColor("#e48925"));
                break;
            case 4:
                // 套餐标签
                holder.flagView.setVisibility(View.VISIBLE);
                holder.flagView.setBackgroundResource(R.drawable.shape_item_flag_tao);
                holder.flagView.setText("套");
                holder.flagView.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 7:
                holder.flagView.setVisibility(View.VISIBLE);
                holder.flagView.setBackgroundResource(R.drawable.shape_item_flag_empty);
                holder.flagView.setText("沽");
                holder.flagView.setTextColor(Color.parseColor("#e48925"));

                break;
            default:
                holder.flagView.setVisibility(View.GONE);
                break;
        }
    }


    // 标志非零时显示计量单位
    private void bindUnit(ItemHolder holder) {
        if (holder.item.multiSizeFlag != 0) {
            holder.unitView.setVisibility(View.VISIBLE);

        } else {
            holder.unitView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer position from the most recent bind of this row.
            int position = (int) v.getTag();
            listener.onItemClick(v, position);
        }
    }

    /**
     * Looks up the row's views once, at creation. position and item are overwritten on each bind,
     * so they describe only the row currently shown.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView unitView;
        public TextView flagView;
        public View layoutView;
        public int position;
        public OrderItem item;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            priceView = (TextView) itemView.findViewById(R.id.item_price);
            unitView = (TextView) itemView.findViewById(R.id.item_unit);
            flagView = (TextView) itemView.findViewById(R.id.item_flag);
            layoutView = itemView.findViewById(R.id.item_layout);
        }
    }



}
