/*
 * A screen that loads the current bill's items, lets the user tick the ones to hasten or declare,
 * and submits them. The "Type" intent extra chooses the mode: 1 urges and 2 declares. The mode
 * only changes the title, the button text and the statistics event, since both modes load through
 * the same query and submit through HastenRequest. Loaded items form a flat list in document
 * order, where each child entry links to the parent entry above it. Ticking and unticking keep
 * parents and children in step inside selectedItems, which the adapter reads to draw each
 * checkbox.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.net.ServiceClient.ResponseListener;
import cn.com.pelribex.canyin7.request.HastenRequest;
import cn.com.pelribex.canyin7.request.QueryBillRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 催起菜
 * 
 */
public class RiseUrgeActivity extends TCSLActivity implements OnClickListener {
	private CommonTitleBar titleBar;
	private CheckBox selectAllCheckBox;
	private ListView orderListView;
	private Button doneButton;

	private int orderType; // 区分是催菜还是起菜功能{1:加急（催菜），2:声明（起菜）}
	private List<OrderItem> orders = new ArrayList<>();

	/** 记录被选中的菜品 */
	private Set<OrderItem> selectedItems = new HashSet<>();
	private ItemAdapter adapter;
	private ConfirmDialog errorDialog;

	private SingleButtonDialog confirmDialog;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a "Type" extra the screen runs in urge mode.
		orderType = getIntent().getIntExtra("Type", 1);
		initViews();
		bindListeners();
		// This runs last because it sets text on views that must already exist and starts the
		// network load whose callback refreshes the adapter.
		updateTitleAndButton();
	}

	private void initViews() {
		setContentView(R.layout.activity_rise_urge);
		titleBar = (CommonTitleBar) findViewById(R.id.ctb_title_bar);
		doneButton = (Button) findViewById(R.id.btn_done);
		selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
		orderListView = (ListView) findViewById(R.id.lv_orders);
		adapter = new ItemAdapter();
		orderListView.setAdapter(adapter);

		errorDialog = new ConfirmDialog(this);
		confirmDialog = new SingleButtonDialog(this);
	}

	private void updateTitleAndButton() {
		if (orderType == 1) {
			titleBar.setTitle(getResources().getString(R.string.SpeedupOrder)+" "+appSession.getTableName());
			doneButton.setText(getResources().getString(R.string.confirm_urge));
			loadUrgeItems();
		} else {
			titleBar.setTitle(getResources().getString(R.string.RiseOrder)+" "+appSession.getTableName());
			doneButton.setText(getResources().getString(R.string.confirm_rise));
			loadRiseData();
		}
	}

	private void bindListeners() {
		titleBar.setBackClickListener(this);
		selectAllCheckBox.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}

	/**
	 * One bill line. An entry with SMItemFlg 2 is a child of the nearest earlier non-child entry;
	 * parents and children both appear in orders and are linked both ways through parent and
	 * children.
	 */
	private class OrderItem {
		public String scId;
		public String itemId;
		public String itemCode;
		public String itemName;
		public String sizeId;
		public String sizeName;
		public int smItemFlag;
		public OrderItem parent;
		public List<OrderItem> children = new ArrayList<>();
	}

	/**
	 * Walks the ItemList children in order. Each non-child entry becomes the current parent and
	 * each SMItemFlg 2 entry is attached to it. For example, flags 1,2,2,0 give four rows: rows 2
	 * and 3 are children of row 1, and row 4 has no children. Children go straight into orders and
	 * non-children into items; the only caller passes orders for both, so rows keep document
	 * order.
	 */
	private void parseItems(String xmlString, List<OrderItem> items) {
		// Clearing first makes a reload replace the rows instead of appending to them.
		orders.clear();
		OrderItem parent = null;
		Document dom = XmlUtils.parseXml(xmlString);
		Element root = dom.getDocumentElement();
		NodeList nodes = root.getElementsByTagName("ItemList").item(0).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			if (Integer.parseInt(e.getAttribute("SMItemFlg")) == 2) {
				OrderItem orderItem = new OrderItem();
				orderItem.scId = e.getAttribute("SCID");
				orderItem.itemId = e.getAttribute("ItemID");
				orderItem.itemCode = e.getAttribute("ItemCode");
				orderItem.itemName = e.getAttribute("ItemName");
				orderItem.sizeId = e.getAttribute("SizeID");
				orderItem.sizeName = e.getAttribute("SizeName");
				orderItem.smItemFlag = Integer.parseInt(e.getAttribute("SMItemFlg"));
				orderItem.parent = parent;
				parent.children.add(orderItem);
				orders.add(orderItem);
			} else {
				OrderItem orderItem = new OrderItem();
				parent = orderItem;
				orderItem.scId = e.getAttribute("SCID");
				orderItem.itemId = e.getAttribute("ItemID");
				orderItem.itemCode = e.getAttribute("ItemCode");
				orderItem.itemName = e.getAttribute("ItemName");
				orderItem.sizeId = e.getAttribute("SizeID");
				orderItem.sizeName = e.getAttribute("SizeName");
				orderItem.smItemFlag = Integer.parseInt(e.getAttribute("SMItemFlg"));

				items.add(orderItem);
			}
		}
	}

	/**
	 * Declare mode loads items with the same request as urge mode.
	 */
	private void loadRiseData() {
		loadUrgeItems();
	}

	/**
	 * 加载菜品
	 */
	public void loadUrgeItems() {
		QueryBillRequest request = new QueryBillRequest("2");
		new ServiceClient(request, appSession, handler).sendRequest(this, new ResponseListener() {
			@Override
			public void onSuccess(Element response) {
				// The response is turned back into XML text so that parseItems can parse it again.
				String body = XmlUtils.toXmlString(response);
				parseItems(body, orders);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(boolean retry, Element response, IOException e) {
				if (!retry) {
					// The server's Msg text is shown only when retry is false; when retry is true
					// nothing is shown here.
					errorDialog.showMessage(response.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	/**
	 * 提交选中的菜品(加急/声明)
	 */
	public void submitOrders(ArrayList<HashMap<String, Object>> items) {
		HastenRequest request = new HastenRequest(items);
		new ServiceClient(request, appSession, handler).sendRequest(this, new ResponseListener() {
			@Override
			public void onSuccess(Element response) {
				// On success the server's Msg is shown, and tapping the dialog button closes the
				// screen.
				confirmDialog.showMessage(response.getElementsByTagName("Msg").item(0).getTextContent(),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								finish();
							}
						});
			}

			@Override
			public void onError(boolean retry, Element response, IOException e) {
				if (!retry) {
					errorDialog.showMessage(response.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			if (orderType == 1) {
				com.stats.agent.StatisticsAgent.onEvent(this, "RiseUrgeActivity_confirm_urge_order");
				submitSelected();
			} else if (orderType == 2) {
				com.stats.agent.StatisticsAgent.onEvent(this, "RiseUrgeActivity_confirm_rise_order");
				onRiseSubmit();
			}
			break;
		case R.id.cb_select_all:
			// The click has already toggled the box, so checked selects every row and unchecked
			// empties the selection.
			if (selectAllCheckBox.isChecked())
				selectAll();
			else
				clearSelection();
			break;
		case R.id.titlebar_iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void clearSelection() {
		selectedItems.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * This adds every row, parents and children alike, so afterwards selectedItems.size() equals
	 * orders.size(); the row listener uses that equality to decide the select-all state.
	 */
	private void selectAll() {
		for (int i = 0; i < orders.size(); i++) {
			selectedItems.add(orders.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	private void onRiseSubmit() {
		submitSelected();
	}

	private void submitSelected() {
		// With nothing selected only a toast appears and no request is sent.
		if (selectedItems.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.please_select_order), Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<HashMap<String, Object>> data = new ArrayList<>();
		data.clear();
		// Entries follow the HashSet's iteration order, not the order of the rows on screen.
		for (OrderItem item : selectedItems) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemCode", item.itemCode);
			map.put("SCID", item.scId);
			map.put("SizeID", item.sizeId);
			data.add(map);
		}
		submitOrders(data);
	}

	/**
	 * Rows mirror orders by index. Each checkbox is redrawn from selectedItems every time its row
	 * is bound, so notifyDataSetChanged is how selection changes reach the screen.
	 */
	public class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1;
			OrderItem curItem = orders.get(position);
			if (convertView == null) {
				holder1 = new ViewHolder1();
				convertView = View.inflate(RiseUrgeActivity.this, R.layout.item_rise_urge, null);
				holder1.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder1.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item);

				// The listener is created once per inflated view and retargeted below, because a
				// recycled row can show a different position.
				holder1.listener = new CheckListener1(position);
				holder1.checkBox.setOnClickListener(holder1.listener);

				holder1.checkBox.setTag(holder1);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}
			holder1.listener.setPosition(position);
			holder1.checkBox.setVisibility(View.VISIBLE);
			// Rows with SizeID "-1" show only the name, and children get a " >" prefix; for
			// example, a child named Rice with size Large shows " >Rice_Large".
			if (curItem.sizeId.equals("-1")) { // 如果为single
				if (curItem.smItemFlag == 2) { // 如果为M的子项
					holder1.nameView.setText(" >" + curItem.itemName);
				} else {
					holder1.nameView.setText(curItem.itemName);
				}
			} else {
				if (curItem.smItemFlag == 2) { // 如果为M的子项
					holder1.nameView.setText(" >" + curItem.itemName + "_" + curItem.sizeName);
				} else {
					holder1.nameView.setText(curItem.itemName + "_" + curItem.sizeName);
				}
			}
			if (selectedItems.contains(curItem)) {
				holder1.checkBox.setChecked(true);
			} else {
				holder1.checkBox.setChecked(false);
			}
			return convertView;
		}

	}

	public final class ViewHolder1 {
		public TextView nameView;
		public CheckBox checkBox;
		public CheckListener1 listener;
	}

	/**
	 * Handles a tap on a row checkbox by updating selectedItems for that row and its children or
	 * parent, then setting the select-all box to match.
	 */
	private class CheckListener1 implements OnClickListener {
		private int position;

		public CheckListener1(int position) {
			super();
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			OrderItem orderItem = orders.get(position);
			ViewHolder1 holder1 = (ViewHolder1) v.getTag();
			// By the time onClick runs, the checkbox has already toggled, so isChecked gives the
			// new state.
			if (holder1.checkBox.isChecked() == true) {
				selectedItems.add(orderItem);
				// Ticking a parent also ticks all of its children.
				if (orderItem.children.size() != 0) {
					for (OrderItem orderItem1 : orderItem.children) {
						selectedItems.add(orderItem1);
					}
					adapter.notifyDataSetChanged();
				} else if (orderItem.parent != null) {
					for (OrderItem orderItema : orderItem.parent.children) {
						if (!selectedItems.contains(orderItema)) {
							adapter.notifyDataSetChanged();
							return;
						}
					}
					selectedItems.add(orderItem.parent);
					adapter.notifyDataSetChanged();
				}

				// The select-all box is ticked only when the selection covers every row.
				if (selectedItems.size() == orders.size()) {
					selectAllCheckBox.setChecked(true);
				}
			} else {
				// Unticking a child also unticks its parent, and unticking a parent unticks all of
				// its children.
				selectedItems.remove(orderItem);
				if (orderItem.parent != null) {
					selectedItems.remove(orderItem.parent);
					adapter.notifyDataSetChanged();
				}
				if (orderItem.children.size() != 0) {
					for (OrderItem orderItem1 : orderItem.children) {
						selectedItems.remove(orderItem1);
					}
					adapter.notifyDataSetChanged();
				}
				// After a removal the selection is smaller than the row count, so the select-all
				// box is cleared.
				if (selectedItems.size() < orders.size()) {
					selectAllCheckBox.setChecked(false);
				}

			}
		}
	}
}
