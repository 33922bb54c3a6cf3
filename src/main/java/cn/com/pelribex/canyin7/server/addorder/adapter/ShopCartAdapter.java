/*
 * Shows cart lines with name, price, count and optional request text. Callers supply the items and
 * the click listeners through setters. Each clickable view carries its line as its tag, so one
 * shared listener can tell which line was clicked. makeMethodEnabled controls the request button
 * and request text. Setting a group click listener changes which views receive the item listener.
 * Lines whose setMealFlg is 2 are indented with "  > " and lose their plus and minus buttons.
 * Setters only store values, so they apply to rows bound after the call.
 */
package cn.com.pelribex.canyin7.server.addorder.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;
import cn.com.pelribex.canyin7.utils.MoneyFormat;

import java.util.List;

public class ShopCartAdapter extends BaseAdapter{

    /**
     * Null until setItems is called. getCount then reports 0, so the list can be attached before
     * any data arrives.
     */
    private List<Mob_My_OrderList_ItemList> items;

    /**
     * Read on every bind for both the request button's listener and the visibility of the request
     * views.
     */
    private boolean makeMethodEnabled = false;

    private View.OnClickListener subListener;
    private View.OnClickListener plusListener;
    private View.OnClickListener requestListener;
    private View.OnClickListener itemClickListener;
    /**
     * Its being null or not decides how clicks are split between the row group and the count view.
     */
    private View.OnClickListener groupClickListener;

    public void setItems(List<Mob_My_OrderList_ItemList> items) {
        this.items = items;
    }

    public void setSubListener(View.OnClickListener subListener) {
        this.subListener = subListener;
    }

    public void setPlusListener(View.OnClickListener plusListener) {
        this.plusListener = plusListener;
    }

    public void setRequestListener(View.OnClickListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopCartHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shopcart, null);
            holder = new ShopCartHolder();
            holder.group = (ViewGroup) convertView.findViewById(R.id.shopcart_item_group);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.price = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.request = (TextView) convertView.findViewById(R.id.tv_request);
            holder.count = (TextView) convertView.findViewById(R.id.tvCount);
            holder.subButton = (ImageView) convertView.findViewById(R.id.btnSub);
            holder.plusButton = (ImageView) convertView.findViewById(R.id.btnPlus);
            holder.requestButton = (ImageView) convertView.findViewById(R.id.btnRequest);

            Log.e("ShopCartAdapter", "position " + position + " isMakeMethodEnable " + makeMethodEnabled);

            convertView.setTag(holder);
        } else {
            holder = (ShopCartHolder) convertView.getTag();
        }
        Mob_My_OrderList_ItemList item = items.get(position);
        holder.price.setText(item.getPrice());
        // The quantity is shown to one decimal place.
        holder.count.setText(MoneyFormat.formatOneDecimal(item.getQty()));
        holder.plusButton.setTag(item);
        holder.plusButton.setOnClickListener(plusListener);
        holder.subButton.setTag(item);
        holder.subButton.setOnClickListener(subListener);
        // The request button gets its tag and listener only while the feature is enabled;
        // otherwise it is hidden further down.
        if (makeMethodEnabled) {
            holder.requestButton.setTag(item);
            holder.requestButton.setOnClickListener(requestListener);
        }
        // With a group listener, the count view takes itemClickListener and the whole group takes
        // groupClickListener. Without one, the group takes itemClickListener and the count view's
        // listener is left as it was.
        if (groupClickListener != null) {
            holder.count.setTag(item);
            holder.count.setOnClickListener(itemClickListener);
            holder.group.setTag(item);
            holder.group.setOnClickListener(groupClickListener);
        } else {
            holder.group.setTag(item);
            holder.group.setOnClickListener(itemClickListener);
        }

        // The flag value 2 alone marks an indented line with fixed count; every other value keeps
        // the plus and minus buttons.
        boolean isSetMeal = item.getSetMealFlg() == 2;

        // getSizeName must not be null, and an empty string means no size. For example, "Noodles"
        // with size "Large" becomes "Noodles_Large", or "  > Noodles_Large" when isSetMeal is
        // true. With an empty size it stays "Noodles".
        String itemName = isSetMeal ?
                (item.getSizeName().equals("") ?
                        String.format("  > %s", item.getName()) :
                        String.format("  > %s_%s", item.getName(), item.getSizeName())) :
                (item.getSizeName().equals("") ?
                        item.getName() :
                        String.format("%s_%s", item.getName(), item.getSizeName())
        );
        holder.name.setText(itemName);
        boolean canModifyCount = !isSetMeal;

        if (canModifyCount) {
            holder.plusButton.setVisibility(View.VISIBLE);
            holder.subButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the buttons' space in the row.
            holder.plusButton.setVisibility(View.INVISIBLE);
            holder.subButton.setVisibility(View.INVISIBLE);
        }

        holder.request.setText(item.getRequest());
        if (makeMethodEnabled) {
            holder.requestButton.setVisibility(View.VISIBLE);
            // Request text appears only when the feature is on and the line has a non-empty
            // request.
            if (TextUtils.isEmpty(item.getRequest())) {
                holder.request.setVisibility(View.GONE);
            } else {
                holder.request.setVisibility(View.VISIBLE);
            }
        } else {
            holder.requestButton.setVisibility(View.GONE);
            holder.request.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setMakeMethodEnabled(boolean makeMethodEnabled) {
        this.makeMethodEnabled = makeMethodEnabled;
    }

    public void setGroupClickListener(View.OnClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    private class ShopCartHolder{
        TextView name;
        TextView price;
        TextView count;
        TextView request;
        ImageView subButton;
        ImageView plusButton;
        ImageView requestButton;
        ViewGroup group;
    }

}
