/*
 * Recycler adapter for weight-confirmation rows, giving BaseRecyclerAdapter its row layout and a
 * bindItem that fills name, number, unit and a checkbox. Tapping the row's select area flips the
 * item's selected flag between "1" and "0" and updates the checkbox at once, so the choice is kept
 * in the WeightItem objects themselves.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.content.Context;
import android.view.View;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.adapter.BaseRecyclerAdapter;
import cn.com.pelribex.canyin7.adapter.RecyclerViewHolder;

import java.util.List;

public class WeightConfirmAdapter extends BaseRecyclerAdapter<WeightItem>{

    public WeightConfirmAdapter(Context context, List<WeightItem> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_weight_confirm;
    }


    @Override
    protected void bindItem(final RecyclerViewHolder holder, final WeightItem item) {
        holder.setText(R.id.tv_name,item.getName());
        holder.setText(R.id.tv_num,item.getNum());
        // Only "1" shows as checked; any other value shows unchecked, and a null flag throws.
        holder.setSelected(R.id.cb_select,item.getSelected().equals("1")?true:false);
        holder.setText(R.id.tv_unit,item.getUnit());
        // A new listener is set on each bind and captures this item, so a recycled holder always
        // toggles the item it currently shows.
        holder.findView(R.id.ll_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" becomes "0" and any other value becomes "1", e.g. "0" flips to "1"; a null
                // flag throws.
                item.setSelected(item.getSelected().equals("1")?"0":"1");
                holder.setSelected(R.id.cb_select,item.getSelected().equals("1")?true:false);
            }
        });
    }
}
