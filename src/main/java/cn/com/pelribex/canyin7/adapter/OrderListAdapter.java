/*
 * ListView adapter for the dish lines of an order, with set-meal children indented under their
 * parent. Each row is bound from one item, and the readOnly and splitHidden flags decide which
 * controls appear. Click listeners are set through the setters and shared by all rows. Each
 * clickable view carries its row's item as a tag, so one shared listener can tell which item was
 * tapped.
 */
package cn.com.pelribex.canyin7.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.Mob_My_OrderList_ItemList;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private List<Mob_My_OrderList_ItemList> orders;
	private boolean readOnly;
	private boolean splitHidden;
	private View.OnClickListener onNameClick;
	private View.OnClickListener onSubClick;
	private View.OnClickListener onPlusClick;
	private View.OnClickListener onRequestClick;
	private View.OnClickListener onReviseClick;
	private View.OnClickListener onDeleteClick;
	private View.OnClickListener onContentClick;
	private View.OnClickListener onSplitClick;

	public OrderListAdapter(List<Mob_My_OrderList_ItemList> orders) {
		super();
		this.orders = orders;
	}
	
	public void setOnContentClickListener(View.OnClickListener onContentClick) {
		this.onContentClick = onContentClick;
	}
	
	public void setOnNameClickListener(View.OnClickListener onNameClick) {
		this.onNameClick = onNameClick;
	}
	
	public void setOnDeleteClickListener(View.OnClickListener onDeleteClick) {
		this.onDeleteClick = onDeleteClick;
	}
	
	public void setOnSubClickListener(View.OnClickListener onSubClick) {
		this.onSubClick = onSubClick;
	}
	
	public void setOnPlusClickListener(View.OnClickListener click) {
		this.onPlusClick = click;
	}
	
	public void setOnReviseClickListener(View.OnClickListener click) {
		this.onReviseClick = click;
	}
	
	public void setOnRequestClickListener(View.OnClickListener click) {
		this.onRequestClick = click;
	}
	
	public void setOnSplitClickListener(View.OnClickListener click) {
		this.onSplitClick = click;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the Integer 0 instead of an item.
		return orders == null ? 0 : orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			// The holder is stored under the adapter_holder_orderlist key rather than the plain
			// tag, so it must be read back with that same key.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order_list_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
			holder.requestView = (TextView) convertView.findViewById(R.id.tvRequest);
			holder.subButton = (ImageView) convertView.findViewById(R.id.btnSub);
			holder.plusButton = (ImageView) convertView.findViewById(R.id.btnPlus);
			holder.requestImage = (ImageView) convertView.findViewById(R.id.imgRequest);
			holder.expandImage = (ImageView) convertView.findViewById(R.id.imgExpand);
			holder.reviseButton = (ImageView) convertView.findViewById(R.id.btnRevise);
			holder.splitButton = (ImageView) convertView.findViewById(R.id.btnSplit);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.btnDelete);
			holder.detailPanel = (ViewGroup) convertView.findViewById(R.id.llPanelInfo);
			holder.panel = (ViewGroup) convertView.findViewById(R.id.llPanel);
			convertView.setTag(R.id.adapter_holder_orderlist, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.adapter_holder_orderlist);
		}
		Mob_My_OrderList_ItemList item = orders.get(position);
		// setMealFlg 2 marks a child dish of a set meal. Children get a ">" name prefix, have no
		// delete button, and cannot be expanded or have their count changed.
		boolean isChild = (item.getSetMealFlg() == 2);
		// init
		if(isChild) {
			holder.deleteButton.setVisibility(View.GONE);
			// An empty size name shows just the name; otherwise the row shows name_size, such as
			// "Tea_Large". A null size name would throw here.
			if(item.getSizeName().equals("")){
				holder.nameView.setText(">" + item.getName());
			} else {
				holder.nameView.setText(">" + item.getName() + "_" + item.getSizeName());
			}
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			if(item.getSizeName().equals("")){
				holder.nameView.setText(item.getName());
			}else{
				holder.nameView.setText(item.getName() + "_" + item.getSizeName());
			}
		}
		// Only a set-meal main dish (flag 1) offers the revise button.
		if(item.getSetMealFlg() == 1) { //套餐主菜
			holder.reviseButton.setVisibility(View.VISIBLE);
		} else {
			holder.reviseButton.setVisibility(View.GONE);
		}
		holder.priceView.setText(item.getPrice());
		holder.countView.setText(item.getQty());
		holder.requestView.setText(item.getRequest());
		if(TextUtils.isEmpty(item.getRequest())) {
			holder.requestImage.setImageResource(R.drawable.ic_editer);
		} else {
			holder.requestImage.setImageResource(R.drawable.ic_editer_active);
		}
		// The expanded state is kept on the item, not the view, so a recycled view shows the right
		// arrow and detail panel for whichever item it now holds.
		if(item.getIsOpen()) {
			holder.expandImage.setImageResource(R.drawable.arrow_top);
			holder.detailPanel.setVisibility(View.VISIBLE);
		} else {
			holder.expandImage.setImageResource(R.drawable.arrow_bottom);
			holder.detailPanel.setVisibility(View.GONE);
		}
		
		// set click listener
		holder.nameView.setTag(item);
		// Every clickable view is re-tagged and re-assigned its listener on each bind, because the
		// recycled view may still point at a different row's item.
		holder.panel.setTag(item);
		holder.deleteButton.setTag(item);
		holder.deleteButton.setOnClickListener(onDeleteClick);
		holder.requestImage.setTag(item);
		holder.requestImage.setOnClickListener(onRequestClick);
		holder.reviseButton.setTag(item);
		holder.reviseButton.setOnClickListener(onReviseClick);
		holder.plusButton.setTag(item);
		holder.plusButton.setOnClickListener(onPlusClick);
		holder.subButton.setTag(item);
		holder.subButton.setOnClickListener(onSubClick);
		holder.splitButton.setTag(item);
		holder.splitButton.setOnClickListener(onSplitClick);
		
		// 是否只读
		if(readOnly) {
			holder.requestImage.setVisibility(View.GONE);
		} else {
			holder.requestImage.setVisibility(View.VISIBLE);
		}
		
		// 是否可以展开
		boolean isExpandable = isChild || readOnly ? false : true;
		if(isExpandable) {
			holder.expandImage.setVisibility(View.VISIBLE);
			holder.panel.setOnClickListener(onContentClick);
			holder.nameView.setOnClickListener(onNameClick);
		} else {
			holder.expandImage.setVisibility(View.INVISIBLE);
			// The listeners are cleared explicitly because a recycled view may still hold them
			// from an expandable row.
			holder.panel.setOnClickListener(null);
			holder.nameView.setOnClickListener(null);
		}
		
		// 是否可以更改菜品数量
		boolean enableSwitchCount = isChild || readOnly ? false : true;
		if(enableSwitchCount) {
			holder.plusButton.setVisibility(View.VISIBLE);
			holder.subButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the buttons' space, so the row layout does not
			// shift between editable and locked rows.
			holder.plusButton.setVisibility(View.INVISIBLE);
			holder.subButton.setVisibility(View.INVISIBLE);
		}
		
		// Only ordinary dishes (flag 0) can be split, and only while splitHidden is false.
		if(item.getSetMealFlg() == 0 && !splitHidden) {
			holder.splitButton.setVisibility(View.VISIBLE);
		} else {
			holder.splitButton.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	private class ViewHolder {
		TextView nameView;
		TextView priceView;
		TextView countView;
		ImageView subButton;
		ImageView plusButton;
		ImageView requestImage;
		ImageView deleteButton;
		ImageView reviseButton;
		ImageView expandImage;
		ImageView splitButton;
		TextView requestView;
		ViewGroup detailPanel;
		ViewGroup panel;
	}
}
