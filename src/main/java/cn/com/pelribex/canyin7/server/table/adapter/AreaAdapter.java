/*
 * Shows area entries as rows in a RecyclerView and reports taps through OnAreaSelectedListener;
 * each entry is a map with cAreaID and cName. The adapter is the click listener for every row.
 * Binding stores position, id and name in the holder and tags the row with it, and onClick reads
 * them back. The highlighted row is selectedIndex, which starts at 0 and changes only through
 * setSelectedIndex, so the listener has to set it and refresh the list.
 */
package cn.com.pelribex.canyin7.server.table.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 台位模块中的区域适配器
 */

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> implements View.OnClickListener {

    /**
     * The caller's list is kept by reference, so changes to it show after the next notify.
     */
    private ArrayList<HashMap<String, Object>> areas;
    private int selectedIndex;
    private OnAreaSelectedListener listener;

    public AreaAdapter(ArrayList<HashMap<String, Object>> areas){
        this.areas = areas;
        selectedIndex = 0;
    }

    public void setListener(OnAreaSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_table_state_area, parent, false));
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, int position) {
        // The position saved at bind time is the one onClick reports.
        holder.position = position;
        holder.areaId = (String) areas.get(position).get("cAreaID");
        holder.areaName = (String) areas.get(position).get("cName");
        holder.nameView.setText(holder.areaName);
        holder.layoutView.setTag(holder);
        holder.layoutView.setOnClickListener(this);
        // The selected row shows the indicator and the focus color. Other rows hide the indicator
        // with INVISIBLE, so its space is kept.
        if (selectedIndex == position){  //已选中
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.table_state_text_focus));
        }else {
            holder.indicatorView.setVisibility(View.INVISIBLE);
            holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.table_state_text_normal));
        }
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    /**
     * 设置选中的区域位置
     * @param index
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public void onClick(View v) {
        // Taps arriving before a listener is set are ignored.
        if (listener != null) {
            AreaViewHolder holder = (AreaViewHolder) v.getTag();
            listener.onAreaSelected(holder.position, holder.areaId);
        }
    }

    public static class AreaViewHolder extends RecyclerView.ViewHolder {

        public int position;
        public TextView nameView;
        public View indicatorView;
        public View layoutView;
        public String areaName;
        public String areaId;

        public AreaViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.area_name);
            indicatorView = itemView.findViewById(R.id.area_indicator);
            layoutView = itemView.findViewById(R.id.area_layout);
        }
    }

    public interface OnAreaSelectedListener {

        void onAreaSelected(int position, String areaId);
    }
}
