/*
 * Feeds a grid or list of selectable payment methods from a list of key-value maps. getView reuses
 * a passed-in row by reading its holder from the view tag, and otherwise inflates a new row and
 * tags it. Each call copies the method's id, type id, mode, ticket amount and fake flag from the
 * map at that position into the holder. It then sets the holder as the name view's tag, so a click
 * handler on that view can read the row's data back.
 */
package cn.com.pelribex.canyin7.server.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 结算界面可选付款方式列表
 */
public class PayWayAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> payWays;

    public PayWayAdapter(Context context, ArrayList<HashMap<String, Object>> payWays) {
        this.inflater = LayoutInflater.from(context);
        this.payWays = payWays;
    }

    @Override
    public int getCount() {
        return payWays.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayWayViewHolder holder;
        if (convertView == null) {
            holder = new PayWayViewHolder();
            convertView = inflater.inflate(R.layout.mob_gridview_optional_payment, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.btn_name);
            convertView.setTag(holder);
        } else {
            holder = (PayWayViewHolder) convertView.getTag();
        }
        // Each cast fixes the type of its map entry: String for the ids and name, Integer for
        // "iO2OPayMode", Float for "mTicketMoney" and Boolean for "fake". The last two Integer and
        // Boolean values are unboxed into primitive fields, so those keys must be present.
        holder.payWayId = (String) payWays.get(position).get("cPayWayID");
        holder.payWayTypeId = (String) payWays.get(position).get("cPayWayTypeID");
        holder.nameView.setText((String) payWays.get(position).get("cPayWayName"));
        holder.o2oPayMode = (Integer) payWays.get(position).get("iO2OPayMode");
        holder.ticketMoney = (Float) payWays.get(position).get("mTicketMoney");
        holder.isFake = (Boolean) payWays.get(position).get("fake");
        // The same holder is tagged on both the row and its name view, so either view leads back
        // to the row's data.
        holder.nameView.setTag(holder);
        return convertView;
    }


    public static class PayWayViewHolder {
        public String payWayId;
        public String payWayTypeId;
        public TextView nameView;
        public Float ticketMoney;
        public boolean isFake;
        /**
         * Starts at 2, but getView overwrites it for every bound row.
         */
        public int o2oPayMode = 2;
    }
}
