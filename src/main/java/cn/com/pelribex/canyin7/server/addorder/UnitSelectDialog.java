/*
 * Lets the user pick a size for an item before it is ordered. setItem() supplies the id, name and
 * fallback price, and show() loads the item's sizes from the local ItemSizeView table and
 * preselects the one marked as default. The done button validates the choice and passes it to the
 * UnitSelectListener. The AppSession server version decides which columns are read and whether the
 * sell-out and sale-limit checks run. setItem and setListener must be called before show(), since
 * show reads the item fields and onClick calls the listener without a null check.
 */
package cn.com.pelribex.canyin7.server.addorder;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.addorder.adapter.UnitFlowAdapter;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.PriceText;
import cn.com.pelribex.canyin7.utils.ToastUtil;
import cn.com.pelribex.canyin7.views.flow.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 在如果带单位的普通品项时，需要进行规格的选择
 */
public class UnitSelectDialog extends Dialog implements OnClickListener, UnitFlowAdapter.OnUnitSelectListener {

	private AppSession session;
	private TextView nameView;
	private TextView priceView;
	private FlowLayout unitFlow;
	private UnitFlowAdapter specAdapter;
	private UnitSelectListener listener;
	/**
	 * Set by loadSpecs to the row with iDefault 1; if several rows have it, the last one read
	 * wins.
	 */
	private OrderItemData selectedSpec;
	/**
	 * Displayed when no size is marked as default.
	 */
	private String defaultPrice;// 品项默认价格
	private String itemId;
	private String itemName;
	
	public interface UnitSelectListener {
		void onSelected(OrderItemData unit);
	}
	
	public UnitSelectDialog(Context context, AppSession session) {
		super(context, R.style.TCSLDialog);
		this.session = session;
		
		setContentView(R.layout.dlg_select_unit);
		
		nameView = (TextView) findViewById(R.id.unit_name);
		priceView = (TextView) findViewById(R.id.unit_price);
		unitFlow = (FlowLayout) findViewById(R.id.unit_items);
		
		findViewById(R.id.unit_done).setOnClickListener(this);
	}
	
	/**
	 * 配置规格点击监听
	 * @param listener
	 * @return
	 */
	public UnitSelectDialog setListener (UnitSelectListener listener) {
		this.listener = listener;
		return this;
	}
	
	/**
	 * 配置品项和默认价格
	 * @param itemId 品项ID
	 * @param itemName 品项名字
	 * @param defaultPrice 品项的默认价格
	 * @return
	 */
	public UnitSelectDialog setItem(String itemId, String itemName, String defaultPrice) {
		this.itemId = itemId;
		this.itemName = itemName;
		this.defaultPrice = defaultPrice;
		return this;
	}
	
	/**
	 * 对话框刷新显示
	 */
	@Override
	public void show() {
		super.show();
		//刷新品项
		nameView.setText(itemName);
		// Reset before loading so a default from an earlier show does not carry over; loadSpecs
		// fills it in again.
		selectedSpec = null;
		List<OrderItemData> units = loadSpecs();
		specAdapter = new UnitFlowAdapter(units, this);
		// When a default exists, it is preselected and its price is shown; otherwise the item's
		// default price is shown.
		if (selectedSpec != null) {
			specAdapter.selectUnit(selectedSpec);
			priceView.setText(PriceText.formatPriceString(String.valueOf(selectedSpec.getPrice()), true));
		} else {
			priceView.setText(PriceText.formatPriceString(defaultPrice, true));
		}
		specAdapter.attachTo(unitFlow);
	}

	//触发事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unit_done:
			// The dialog closes only on a valid choice, and the listener receives the adapter's
			// current selection.
			if (validate()) {
				dismiss();
				listener.onSelected(specAdapter.getSelectedUnit());
			}
			break;
		}
	}

	/**
	 * 点击后，验证合法性
	 * @return
	 */
	private boolean validate () {
		OrderItemData unit = specAdapter.getSelectedUnit();
		if (unit == null) {
			ToastUtil.showToast(getContext(), "请设置对应的规格");
		} else if (session.getServerVersion() > 3 && unit.getSelloutFlag() == 1) {
			ToastUtil.showToast(getContext(), "该菜品已经沽清，不能进行加单！");
		} else if (session.getServerVersion() > 3 && !session.isCountCanLessThanZero()
				&& unit.getSaleLimitFlag() == 1 && (CalcUtils.addAsFloat(getSoldQty(unit.getSizeId()), (float) 1) > unit.getCurrentSaleQty())) {
			ToastUtil.showToast(getContext(), "品项超过限制数量，不能点选");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 查看已经点的数量
	 * @param sizeId
	 * @return
	 */
	private float getSoldQty (String sizeId) {

		DatabaseHelper db = session.getDataDb(getContext());
        // 已点的数量
		String sql = String.format("select SUM(mQty) as iItemCount from TCB_SOLDItem WHERE  cItemID=%s and cSizeID=%s", sqlLiteral(itemId), sqlLiteral(sizeId));
		// 是否已点过
		float count = 0;
		// Sums the quantities already recorded in TCB_SOLDItem for this item and size; count stays
		// 0 if the cursor yields no row, and the cursor is closed in the finally block.
		Cursor soldCursor = db.query(sql, null);
		try {
			if (soldCursor.moveToNext()) {
				float temp1=soldCursor.getFloat(soldCursor.getColumnIndex("iItemCount"));
				count= temp1;
			}
		} finally {
			soldCursor.close();
		}
		return count;
	}

	/**
	 * Converts null to the text "null", then quotes and escapes the value so that ids are embedded
	 * as SQL string literals.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public void onUnitSelected(int position, OrderItemData specs) {
		// The price label follows whichever size the user taps.
		priceView.setText(PriceText.formatPriceString(String.valueOf(specs.getPrice()), true));
	}

	/**
	 * 加载品项规格，sql语句按服务端版本是4以上还是以下区分
	 * @return
	 */
	private List<OrderItemData> loadSpecs () {
		List<OrderItemData> specs = new ArrayList<OrderItemData>();
		DatabaseHelper dataDb = session.getDataDb(getContext());
		// 获取规格的sql语句，品项id必要
		String sql ;
		// Versions below 4 read only id, name, default flag and price, so the sell-out and limit
		// fields keep the OrderItemData defaults.
		if(session.getServerVersion()<4){
			sql = String.format("SELECT cSizeID,cSizeName, iDefault, mStdPrice  FROM ItemSizeView WHERE cItemID = %s",sqlLiteral(itemId));
		}else{
			sql = String.format("SELECT cSizeID,cSizeName, iDefault, mStdPrice,iSelloutFlg,iSaleLimitFlg,mCurrSaleQty  FROM ItemSizeView WHERE cItemID = %s",sqlLiteral(itemId));
		}
		Cursor cur = dataDb.query(sql, null);
		try {
			while (cur.moveToNext()) {
				OrderItemData spec = new OrderItemData();
				spec.setSizeId(cur.getString(cur.getColumnIndex("cSizeID")));
				spec.setSizeName(cur.getString(cur.getColumnIndex("cSizeName")));
				spec.setPrice( cur.getDouble(cur.getColumnIndex("mStdPrice")) );

				// These columns exist only in the wider select used for version 4 and above.
				if (session.getServerVersion() >= 4) {
					spec.setSaleLimitFlag(cur.getInt(cur.getColumnIndex("iSaleLimitFlg")));
					spec.setCurrentSaleQty(cur.getFloat(cur.getColumnIndex("mCurrSaleQty")));
					spec.setSelloutFlag(cur.getInt(cur.getColumnIndex("iSelloutFlg")));
				}
				int isDefault = cur.getInt(cur.getColumnIndex("iDefault"));
				if (isDefault == 1) {
					selectedSpec = spec;
				}
				specs.add(spec);
			}
		}catch (Exception e){
			e.printStackTrace();
		} 
		finally {
			cur.close();
		}
		return specs;
	}
}
