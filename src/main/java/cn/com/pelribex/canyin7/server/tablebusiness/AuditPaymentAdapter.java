/*
 * Binds a list of payment-type entries to list rows, each row showing an icon picked from the
 * entry's id, the entry's name, and its amount after a fixed prefix character. Rows are recycled,
 * and the child views found on first inflation are cached in a ViewHolder kept as the row's tag.
 * The list is held by reference, and setPayments swaps it for another list.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

import java.util.List;

public class AuditPaymentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; getCount and getView read it directly, so a null list throws
     * on the first call.
     */
    private List<PaymentTypeBean> payments;

    public AuditPaymentAdapter(Context context, List<PaymentTypeBean> lists) {
        this.context = context;
        this.payments = lists;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public Object getItem(int position) {
        return getPayment(position);
    }

    /**
     * Typed form of getItem; a position outside the list throws IndexOutOfBoundsException.
     */
    public PaymentTypeBean getPayment(int position) {
        return payments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated once and its three child views are cached in a holder set as its
        // tag; a recycled row reads that holder back and skips the lookups.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.item_audit_dining, null);
            holder = new ViewHolder();
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_payment_type);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_payment_type);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PaymentTypeBean info = payments.get(position);
        // The id is compared with equals inside getPayIconRes, so an entry with a null id throws
        // here.
        holder.icon.setImageResource(getPayIconRes(info.getId()));
        holder.typeName.setText(info.getName());
        holder.amount.setText("\uffe5" +info.getAmount());
        return convertView;
    }


    class ViewHolder {
        TextView typeName;
        ImageView icon;
        TextView amount;
    }

    /**
     * Starts from the food-card icon and overrides it only for listed ids; ids are compared as
     * exact strings, so "13", an unlisted "9" and a padded "01" all keep the default.
     */
    private int getPayIconRes(String id) {
        int res;
        res = R.drawable.ic_foodcard_pay;
        if (id.equals("1")) {
            //现金
            res = R.drawable.ic_cny;
        } else if (id.equals("2")) {//银联
            res = R.drawable.ic_card;
        } else if (id.equals("3")) {
            //微信支付
            res = R.drawable.ic_wechat_pay;
        } else if (id.equals("4")) {
            //支付宝支付
            res = R.drawable.ic_alipay;
        } else if (id.equals("5")) {
            //大众点评支付
            res = R.drawable.ic_dianping_pay;
        } else if (id.equals("15")) {
            // 百度钱包
            res = R.drawable.ic_baidu_pay;
        } else if (id.equals("13")) {
            // 闪惠支付，保留默认图标
        } else if (id.equals("7")) {
            // 挂账
            res = R.drawable.ic_other_b;
        }
        return res;
    }


    /**
     * 设置支付数据
     * @param lists 支付方式数据
     */
    public void setPayments(List<PaymentTypeBean> lists) {
        // Replaces the reference only; no observer is notified here.
        payments = lists;
    }
}
