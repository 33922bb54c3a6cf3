/*
 * Lists the payment methods already chosen at checkout, each with its name, formatted amount and a
 * delete button, from a list of key-value maps. getView reuses a tagged row when one is passed in,
 * and otherwise inflates and tags a new one. It then copies the index, ids and text from the map
 * at that position. The holder is stored as the delete button's tag, so the shared delete listener
 * can tell which entry was pressed from the clicked view alone.
 */
package cn.com.pelribex.canyin7.server.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.utils.MoneyFormat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 结算界面已选付款方式列表
 */
public class SelectedPaymentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> payWays;
    private View.OnClickListener deleteListener;

    public SelectedPaymentAdapter(Context context, ArrayList<HashMap<String, Object>> payWays) {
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
        SelectedPaymentViewHolder holder;

        if (convertView == null) {
            holder = new SelectedPaymentViewHolder();
            convertView = inflater.inflate(R.layout.mob_list_selected_payment, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_del);
            convertView.setTag(holder);
        } else {
            holder = (SelectedPaymentViewHolder) convertView.getTag();
        }

        // "Index" must hold an Integer, because it is unboxed into the int field. The ids must be
        // Strings.
        holder.index = (Integer) payWays.get(position).get("Index");
        holder.payWayId = (String) payWays.get(position).get("PayWayID");
        holder.payWayTypeId = (String) payWays.get(position).get("PayWayTypeID");
        holder.nameText.setText((String) payWays.get(position).get("PayWayName"));
        // The "Pay" value must be a String. It is passed through MoneyFormat.formatYuan before
        // display.
        holder.moneyText.setText(MoneyFormat.formatYuan((String) payWays.get(position).get("Pay")));
        holder.deleteButton.setTag(holder);
        // The listener is attached on every bind, so one set after rows are drawn reaches them on
        // their next bind. While it is null, a reused row keeps whatever listener it had before.
        if (deleteListener != null) {
            holder.deleteButton.setOnClickListener(deleteListener);
        }

        return convertView;
    }

    /**
     * Only stores the listener. Buttons receive it the next time getView runs for their row.
     */
    public void setDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

    /**
     * Carries both widgets and row data. The delete listener receives it through the button tag,
     * with index identifying the entry.
     */
    public static class SelectedPaymentViewHolder {
        public String payWayId;
        public String payWayTypeId;
        public int index;
        public TextView nameText;
        public TextView moneyText;
        public Button deleteButton;
    }
}
