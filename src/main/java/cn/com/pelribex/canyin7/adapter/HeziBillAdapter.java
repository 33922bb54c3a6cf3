/*
 * ListView adapter for card-payment bill records. Each row's label and colour come from the order
 * status and transaction type, and the status also decides whether the success or the failure
 * layout is shown. Card number, trade time and amount are filled in on every row.
 */
package cn.com.pelribex.canyin7.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.HeziBillInfo;

import java.text.DecimalFormat;
import java.util.List;

public class HeziBillAdapter extends BaseAdapter{
	Context context; // 上下文对象
	List<HeziBillInfo> data; // 账单数据集合

	public HeziBillAdapter(Context context, List<HeziBillInfo> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getBill(position);
	}

	/**
	 * Typed accessor behind getItem, so callers avoid casting from Object.
	 */
	public HeziBillInfo getBill(int index) {
		return this.data.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row is inflated and its child views found only once per view; after that the
		// ViewHolder is read back from the tag.
		if(convertView == null){
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.hezi_bill_item,parent, false);
			holder = new ViewHolder();

			holder.cardNum = (TextView) convertView.findViewById(R.id.card_num);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.state = (TextView) convertView.findViewById(R.id.state);

			holder.successLayout = (RelativeLayout)convertView.findViewById(R.id.item_success);
			holder.failLayout = (RelativeLayout)convertView.findViewById(R.id.item_fail);

			holder.failImage = (ImageView)convertView.findViewById(R.id.fail_img);
			holder.failText = (TextView) convertView.findViewById(R.id.fail_tv);
			holder.failMoney = (TextView) convertView.findViewById(R.id.money_fail);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Status "-1" shows the failure layout with a grey "未支付" label. The status string is
		// compared directly, so a null status would throw.
		if(this.data.get(position).getOrderStatus().equals("-1")){//失败
			holder.state.setText("未支付");
			holder.state.setTextColor(Color.GRAY);
			holder.successLayout.setVisibility(View.GONE);
			holder.failLayout.setVisibility(View.VISIBLE);
		}else if(this.data.get(position).getOrderStatus().equals("0")){
			if(this.data.get(position).getTranType().equals("31")
					|| this.data.get(position).getTranType().equals("51") ){
				holder.state.setText("消费失败");
				holder.state.setTextColor(Color.GRAY);
			}else if(this.data.get(position).getTranType().equals("33")
					|| this.data.get(position).getTranType().equals("53") ){
				holder.state.setText("撤销失败");
				holder.state.setTextColor(Color.GRAY);
			}
			holder.successLayout.setVisibility(View.VISIBLE);
			holder.failLayout.setVisibility(View.GONE);
		}else if(this.data.get(position).getOrderStatus().equals("1")){//成功
			if(this.data.get(position).getTranType().equals("31")
					|| this.data.get(position).getTranType().equals("51") ){
				holder.state.setText("消费成功");
				holder.state.setTextColor(Color.BLACK);
			}else if(this.data.get(position).getTranType().equals("33")
					|| this.data.get(position).getTranType().equals("53") ){
				holder.state.setText("撤销成功");
				holder.state.setTextColor(Color.RED);
			}
			holder.successLayout.setVisibility(View.VISIBLE);
			holder.failLayout.setVisibility(View.GONE);
		}
		holder.cardNum.setText("刷卡卡号-" + this.data.get(position).getCardNo());
		holder.time.setText(this.data.get(position).getTradeTime());

		DecimalFormat df = new DecimalFormat("0.00");
		// totalFee is parsed as a double and divided by 100, then shown with two decimals. For
		// example, "1234" becomes "12.34元". A non-numeric string throws NumberFormatException.
		double fee = Double.valueOf(this.data.get(position).getTotalFee());
		holder.money.setText(df.format(fee/100.0)+"元");
		// Both the success and failure layouts get the amount, so whichever one is visible shows
		// it.
		holder.failMoney.setText(df.format(fee/100.0)+"元");

		return convertView;
	}

	class ViewHolder{
		TextView cardNum; // 卡号
		TextView time; //交易时间
		TextView money; // 交易金额
		TextView state; // 交易状态
		RelativeLayout successLayout; //成功视图状态
		RelativeLayout failLayout; //失败视图状态

		ImageView failImage; // 失败图片
		TextView failText; // 失败提示文字

		TextView failMoney;

	}
}
