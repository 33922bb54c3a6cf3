/*
 * Renders a list of TableItem objects as grid cells showing name, people count and amount, colored
 * by the table's state. Cells are reused through a holder stored in the view tag. setTables only
 * swaps the list reference, so the caller has to call notifyDataSetChanged before the grid
 * redraws.
 */
package cn.com.pelribex.canyin7.server.table.adapter;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.model.TableItem;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class TableGridAdapter extends BaseAdapter {

    private List<TableItem> tables;

    public TableGridAdapter(List<TableItem> tables) {
        this.tables = tables;
    }

    @Override
    public int getCount() {
        return tables.size();
    }

    @Override
    public Object getItem(int position) {
        return tables.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_table_state_grid_item, parent, false);
            holder = new GridViewHolder();
            convertView.setTag(holder);
            holder.layout = (ConstraintLayout) convertView.findViewById(R.id.table_grid_layout);
            holder.nameView = (TextView) convertView.findViewById(R.id.table_grid_name);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.peopleView = (TextView) convertView.findViewById(R.id.tv_peo);
        } else holder = (GridViewHolder) convertView.getTag();

        // The params are cast to LinearLayout.LayoutParams, so table_grid_layout must sit inside a
        // LinearLayout. Positions 0 to 2 get a 20 dp top margin and all others 0. The margin is
        // set on every bind because cells are reused.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.layout.getLayoutParams();
        if (position < 3) {
            lp.topMargin = ScreenMetrics.getInstance().dpToPx(20f);
        } else {
            lp.topMargin = ScreenMetrics.getInstance().dpToPx(0f);
        }
        holder.layout.requestLayout();

        TableItem tableItem = tables.get(position);
        holder.nameView.setText(tableItem.getName());
        // Sort is shown as a people count: 4 gives "4人", and 0 gives an empty string.
        holder.peopleView.setText(tableItem.getSort() == 0 ? "" : tableItem.getSort() + "人");
        double rate = tableItem.getRate();
        if (rate == 0) {
            holder.moneyView.setText("");
        } else {
            // The "#" pattern rounds away decimals, so 88.6 shows as "￥89"; a rate of 0 shows
            // nothing.
            NumberFormat mFormat = new DecimalFormat("#");
            String tx = mFormat.format(rate);
            holder.moneyView.setText(String.format("￥%s", tx));
        }
        // States 1 to 6 each set a background and one color for all three texts; any other state
        // leaves the reused cell's previous look.
        switch (tableItem.getState()) {
            case 1:
                holder.layout.setBackgroundResource(R.drawable.xml_tab_kx);  //空闲
                applyTextColor(holder, Color.parseColor("#499b60"));
                break;
            case 2:
                holder.layout.setBackgroundResource(R.drawable.xml_tab_zy); //占用
                applyTextColor(holder, Color.parseColor("#e97474"));
                break;
            case 3:
                holder.layout.setBackgroundResource(R.drawable.xml_tab_md);
                applyTextColor(holder, Color.parseColor("#c69aea"));
                break;
            case 4:
                holder.layout.setBackgroundResource(R.drawable.xml_tab_yd); //已定
                applyTextColor(holder, Color.parseColor("#3882c5"));
                break;
            case 5:
                holder.layout.setBackgroundResource(R.drawable.xml_tab_sd);
                applyTextColor(holder, Color.parseColor("#616161"));
                break;
            case 6:
                holder.layout.setBackgroundResource(R.drawable.xml_tab_yf);
                applyTextColor(holder, Color.parseColor("#94540E"));
                break;
        }
        return convertView;
    }

    /**
     * Applies one color to the name, amount and people texts.
     */
    private void applyTextColor(GridViewHolder holder, int color) {
        holder.nameView.setTextColor(color);
        holder.moneyView.setTextColor(color);
        holder.peopleView.setTextColor(color);
    }

    public void setTables(List<TableItem> tables) {
        this.tables = tables;
    }

    private class GridViewHolder {
        ConstraintLayout layout;
        TextView nameView;
        TextView peopleView;
        TextView moneyView;
    }
}
