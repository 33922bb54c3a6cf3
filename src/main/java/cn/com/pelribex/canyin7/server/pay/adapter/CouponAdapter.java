/*
 * Lists coupon records in a RecyclerView, showing each record's name and amount, plus a check mark
 * for records whose status is "1". Row taps go to an optional listener. createCouponHolder
 * inflates a row and attaches one click handler per holder, and bindCouponHolder fills the row
 * from the record at that position. The handler reads the holder's adapter position at tap time,
 * so it stays correct after recycling. The listener receives the row's root view and that
 * position.
 */
package cn.com.pelribex.canyin7.server.pay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.pay.bean.PaymentRecord;
import cn.com.pelribex.canyin7.server.pay.listener.ItemClickListener;

import java.util.ArrayList;

/**
  * 优惠券适配器
  */
public class CouponAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so a null list makes getItemCount report zero rows.
     */
    ArrayList<PaymentRecord> coupons;
    private ItemClickListener itemListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCouponHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCouponHolder((CouponViewHolder) holder, position);
    }

    public CouponAdapter(ArrayList<PaymentRecord> coupons) {
        this.coupons = coupons;
    }

    public CouponViewHolder createCouponHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_coupon_info, parent, false);
        CouponViewHolder holder = new CouponViewHolder(view);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // -1 means the holder has no adapter position at that moment, so the tap is
                // ignored.
                if (position != -1) {
                    if (itemListener != null)
                        itemListener.onItemClick(holder.rootView, position);
                }
            }
        });

        return holder;
    }

    public void bindCouponHolder(CouponViewHolder holder, final int position) {
        holder.bindCoupon(coupons.get(position));
    }

    /**
     * Looks up the row's widgets once per inflated row, so rebinding only sets text and
     * visibility.
     */
    static public class CouponViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameText, typeText, countText, moneyText;
        public ImageView checkedIcon;
        public LinearLayout vipInfoGroup;

        public CouponViewHolder(View view) {
            super(view);
            rootView = view;
            typeText = (TextView) view.findViewById(R.id.tv);
            moneyText = (TextView) view.findViewById(R.id.tv_money);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            countText = (TextView) view.findViewById(R.id.tv_num);
            checkedIcon = (ImageView) view.findViewById(R.id.iv_checked);
            vipInfoGroup = (LinearLayout) view.findViewById(R.id.vip_info_group);
        }

        public void bindCoupon(PaymentRecord bean) {
            nameText.setText(bean.getName());
            moneyText.setText(bean.getAmount());

            // Only the exact string "1" shows the check mark. Any other status hides it with
            // INVISIBLE, which keeps the icon's space so all rows stay aligned.
            if (bean.getStatus().equals("1")) {
                checkedIcon.setVisibility(View.VISIBLE);
            } else {
                checkedIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return coupons == null ? 0 : coupons.size();
    }

    /**
     * Stored for the click handlers, which read it on each tap, so it also applies to rows created
     * earlier.
     */
    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
