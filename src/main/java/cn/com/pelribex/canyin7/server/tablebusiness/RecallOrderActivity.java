/*
 * Lets the user pick ordered items from the current table and submit them for return, with a
 * reason and an authorization number. On creation it fetches the bill from the server and parses
 * the ItemList XML into a flat list of OrderItem, which OrderAdapter shows. In that list, rows
 * with SMItemFlg 2 are linked as children to the row before them. Per-row listeners (add, minus,
 * checkbox, count dialog) change each item's selectedCount and the shared selectedItems set, then
 * call updateSelectAllState to keep the select-all box in step. Commit needs a selection and a
 * reason, asks for confirmation, and then sends an AddExitBillRequest. Reasons are read from the
 * local TCB_CancelReason table through a cursor that stays open until finish.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.AddExitBillRequest;
import cn.com.pelribex.canyin7.request.QueryBillRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the list model, the selection set and the dialogs that all row listeners share. Each
 * OrderItem's selectedCount is the amount to return, and selectedItems holds the rows that
 * submitRecall will send.
 */
public class RecallOrderActivity extends TCSLActivity {
	private CommonTitleBar titleBar;
	private Button commitButton;
	private ListView orderListView;
	private OrderAdapter orderAdapter;

	/**
	 * Raw bill XML, serialized again from the last successful query and then parsed again by
	 * parseOrderItems.
	 */
	private String responseXml;

	/**
	 * Flat list in server order, with child rows right after their parent, so list indexes are the
	 * adapter positions.
	 */
	private ArrayList<OrderItem> items;
	/**
	 * OrderItem does not override equals or hashCode, so membership is by object identity; items
	 * rebuilt by a reload never match old entries.
	 */
	private Set<OrderItem> selectedItems;
	private SingleButtonDialog messageDialog;
	private ConfirmDialog toastHelper;

	private EditText authNoEdit;
	private DecimalFormat countFormat;

	private RelativeLayout reasonLayout;
	private TextView reasonView;
	private com.flyco.dialog.d.a_2 reasonDialog;
	/**
	 * Code of the chosen reason, sent with the request. It is preset to the first reason's code,
	 * so commit checks the shown reason text, not this id.
	 */
	private String reasonId;
	private CheckBox selectAllBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		initData();
		bindListener();
	}

	private void findViews() {
		// The layout must be set before any findViewById call, or each lookup returns null.
		setContentView(R.layout.activity_recall_order);
		titleBar = (CommonTitleBar) findViewById(R.id.ctb_title_bar);
		commitButton = (Button) findViewById(R.id.btn_commit_recall);
		orderListView = (ListView) findViewById(R.id.lv_orders);
		authNoEdit = (EditText) findViewById(R.id.et_auth_no);
		selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);
		reasonView = (TextView) findViewById(R.id.tv_recall_reason);
		reasonLayout = (RelativeLayout) findViewById(R.id.rl_recall_reason);
		initCountDialog();
	}

	private void initData() {
		items = new ArrayList<OrderItem>();
		selectedItems = new HashSet<OrderItem>();
		orderAdapter = new OrderAdapter();
		orderListView.setAdapter(orderAdapter);

		messageDialog = new SingleButtonDialog(this);
		toastHelper = new ConfirmDialog(this);
		// dbHelper is set here because initReasonDialog, called below, queries it; finish closes
		// it.
		dbHelper = appSession.getDataDb(this);

		titleBar.setTitle(getResources().getString(R.string.recall_order) + " " + appSession.getTableName());
		reasonId = "";
		// The pattern shows at most one decimal and drops a zero fraction, e.g. 2.0 shows as "2"
		// and 1.5 as "1.5".
		countFormat = new DecimalFormat("###.#");
		initReasonDialog();

		// The request is asynchronous, so the list stays empty until onSuccess fills items.
		loadOrders();
	}

	/**
	 * Opened from the reason row's click listener; reasonDialog must already have been built by
	 * initReasonDialog.
	 */
	private void showReasonDialog() {
		reasonDialog.a(R.style.dialog_anim);
	}

	/**
	 * Built only once. The columns are aliased to _id and _Name because SimpleCursorAdapter needs
	 * a column named _id and binds _Name to the row text.
	 */
	private void initReasonDialog() {
		if (reasonDialog == null) {

			String reasonSql = "SELECT cCode as _id,cName as _Name FROM [TCB_CancelReason]  order by cCode";
			// This cursor backs the adapter and is also read in the item-click callback, so it
			// stays open until finish closes it.
			reasonCursor = dbHelper.query(reasonSql, null);
			SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this, R.layout.item_recall_reason,
					reasonCursor, new String[] { "_Name" }, new int[] { R.id.tv_recall_reason });

			cursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			reasonDialog = new com.flyco.dialog.d.a_2(this, cursorAdapter);

			reasonDialog.a(false);
			reasonDialog.a(new com.flyco.dialog.b.a_2() {

				@Override
				public void a(AdapterView<?> parent, View view, int position, long id) {
					// Reads the reason from the shared cursor at the tapped row, then shows its
					// name. An empty name blocks commit.
					reasonCursor.moveToPosition(position);
					reasonId = reasonCursor.getString(reasonCursor.getColumnIndex("_id"));
					reasonView.setText(reasonCursor.getString(reasonCursor.getColumnIndex("_Name")));
					reasonDialog.dismiss();
				}
			});

			// A second cursor on the same query presets reasonId to the first row's code without
			// moving the adapter's cursor. reasonView stays empty, so the user must still pick a
			// reason. Any exception leaves reasonId as "", and the finally block always closes the
			// cursor.
			Cursor tempCursor = dbHelper.query(reasonSql, null);
			try {
				if (tempCursor.moveToNext()) {
					reasonId = tempCursor.getString(0);
				}
			} catch (Exception e) {

			} finally {
				tempCursor.close();
			}

		}

	}

	private void bindListener() {
		titleBar.setBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		selectAllBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so isChecked gives the new state.
				if (selectAllBox.isChecked()) {
					selectAll();
				} else {
					clearSelection();
				}
			}
		});

		reasonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showReasonDialog();

			}
		});

		commitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交退菜
				if (selectedItems.size() == 0) {
					Toast.makeText(RecallOrderActivity.this,
							RecallOrderActivity.this.getResources().getString(R.string.please_select_order),
							Toast.LENGTH_SHORT).show();
				} else {
					// The shown text is checked rather than reasonId, which is already preset when
					// the reason table has rows.
					if (TextUtils.isEmpty(reasonView.getText().toString())) {
						Toast.makeText(RecallOrderActivity.this,
								RecallOrderActivity.this.getResources().getString(R.string.please_select_recall_reason),
								Toast.LENGTH_SHORT).show();
					} else {
						confirmRecall();
					}
				}

			}
		});
	}

	/**
	 * Resets selectedCount only for items in the set, then empties the set and redraws every row.
	 */
	private void clearSelection() {
		for (OrderItem item : selectedItems) {
			item.selectedCount = 0;
		}
		selectedItems.clear();
		orderAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds every row, set-meal children included, and gives each its full ordered count.
	 */
	private void selectAll() {
		selectedItems.addAll(items);
		for (OrderItem item : items) {
			item.selectedCount = item.count;
		}
		orderAdapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		// Nulling the field after closing means a second call to finish, from the back button or
		// the success dialog, does not close the cursor again.
		if (reasonCursor != null) {
			reasonCursor.close();
			reasonCursor = null;
		}
		// Releases the database taken in initData before the activity goes away.
		dbHelper.close();
		super.finish();
	}

	private ConfirmDialog2 confirmDialog;

	private void confirmRecall() {
		initConfirmDialog();
		confirmDialog.show();
	}

	/**
	 * The dialog is created once and reused; the first listener confirms and the second only
	 * dismisses.
	 */
	private void initConfirmDialog() {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog2(this);
			confirmDialog.setContent(getResources().getString(R.string.confirm_recall), new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					// The dialog is dismissed before submitting, so the server's result message is
					// not shown underneath it.
					submitRecall();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();

				}
			});
		}
	}

	/*
	 * 刷新数据
	 */
	public void loadOrders() {
		QueryBillRequest request = new QueryBillRequest("1");
		ServiceClient client = new ServiceClient(request, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {

			@Override
			public void onSuccess(Element root) {
				// New OrderItem objects replace the old ones, so any old selection could never
				// match a row again.
				selectedItems.clear();
				responseXml = XmlUtils.toXmlString(root);
				parseOrderItems(responseXml);
				orderAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(boolean retry, Element root, IOException e) {
				// The message is shown only when no retry is pending; it is the text of the first
				// Msg element in the response.
				if (!retry)
					toastHelper.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
			}
		});
	}

	/**
	 * Every child of ItemList is cast to Element, so the list must hold element nodes only. A row
	 * with SMItemFlg 2 is attached to the latest row with any other flag. Example: flags
	 * [0,1,2,2,0] give parents at 0 and 1, children 2 and 3 under item 1, and a new parent at 4.
	 * Every row goes into items in order.
	 */
	private void parseOrderItems(String queryBillResultXml) {
		items.clear();
		Document doc = XmlUtils.parseXml(queryBillResultXml);
		Element root = doc.getDocumentElement();
		Element itemElement = (Element) root.getElementsByTagName("ItemList").item(0);
		NodeList nodeList = itemElement.getChildNodes();
		OrderItem parentItem = null;
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element child = (Element) nodeList.item(i);
			// getAttribute returns "" for a missing attribute, which makes parseInt throw
			// NumberFormatException, so every numeric attribute must be present.
			if (Integer.parseInt(child.getAttribute("SMItemFlg")) == 2) {
				OrderItem orderItem = new OrderItem();
				orderItem.csQty = Integer.parseInt(child.getAttribute("CSQty"));
				orderItem.count = Float.parseFloat(child.getAttribute("Count"));
				orderItem.discFlag = Integer.parseInt(child.getAttribute("DiscFlg"));
				orderItem.changePrice = Boolean.parseBoolean(child.getAttribute("IsChangePrice"));
				orderItem.itemCode = child.getAttribute("ItemCode");
				orderItem.itemId = child.getAttribute("ItemID");
				orderItem.itemName = child.getAttribute("ItemName");
				orderItem.itemType = Integer.parseInt(child.getAttribute("ItemType"));
				orderItem.methodText = child.getAttribute("MethodText");
				orderItem.freeId = child.getAttribute("RzFreeId");
				orderItem.scId = child.getAttribute("SCID");
				orderItem.smItemFlag = Integer.parseInt(child.getAttribute("SMItemFlg"));
				orderItem.serveWayId = child.getAttribute("ServeWayId");
				orderItem.sizeId = child.getAttribute("SizeID");
				orderItem.sizeName = child.getAttribute("SizeName");
				orderItem.tempItemName = child.getAttribute("TempItemName");
				orderItem.unitId = child.getAttribute("UnitId");
				// The link goes both ways; updateSelectAllState counts children through their
				// parent's children list.
				orderItem.parent = parentItem;
				parentItem.children.add(orderItem);
				items.add(orderItem);
			} else {
				parentItem = new OrderItem();

				parentItem.csQty = Integer.parseInt(child.getAttribute("CSQty"));
				parentItem.count = Float.parseFloat(child.getAttribute("Count"));
				parentItem.discFlag = Integer.parseInt(child.getAttribute("DiscFlg"));
				parentItem.changePrice = Boolean.parseBoolean(child.getAttribute("IsChangePrice"));
				parentItem.itemCode = child.getAttribute("ItemCode");
				parentItem.itemId = child.getAttribute("ItemID");
				parentItem.itemName = child.getAttribute("ItemName");
				parentItem.itemType = Integer.parseInt(child.getAttribute("ItemType"));
				parentItem.methodText = child.getAttribute("MethodText");
				parentItem.freeId = child.getAttribute("RzFreeId");
				parentItem.scId = child.getAttribute("SCID");
				parentItem.smItemFlag = Integer.parseInt(child.getAttribute("SMItemFlg"));
				parentItem.serveWayId = child.getAttribute("ServeWayId");
				parentItem.sizeId = child.getAttribute("SizeID");
				parentItem.sizeName = child.getAttribute("SizeName");
				parentItem.tempItemName = child.getAttribute("TempItemName");
				parentItem.unitId = child.getAttribute("UnitId");
				items.add(parentItem);
			}
		}
	}

	/**
	 * Builds one map per selected item, with keys that match the query response's attribute names.
	 * Quantity is selectedCount, not the ordered count. HashSet iteration order is unspecified, so
	 * the request order need not match the list order.
	 */
	public void submitRecall() {
		String authNo = authNoEdit.getText().toString();
		if (authNo == null) {
			authNo = "";
		}
		ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		for (OrderItem item : selectedItems) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DiscFlg", item.discFlag);
			map.put("IsChangePrice", item.changePrice);
			map.put("ItemCode", item.itemCode);
			map.put("ItemType", item.itemType);
			map.put("MethodText", item.methodText);
			map.put("RzFreeId", item.freeId);
			map.put("SCID", item.scId);
			map.put("SMItemFlg", item.smItemFlag);
			map.put("ServeWayId", item.serveWayId);
			map.put("TempItemName", item.tempItemName);
			map.put("DiscFlg", item.discFlag);
			map.put("Quantity", item.selectedCount);
			map.put("SizeID", item.sizeId);
			map.put("UnitId", item.unitId);
			map.put("RzFreeId", item.freeId);
			mapList.add(map);
		}
		AddExitBillRequest request = new AddExitBillRequest(authNo, reasonId, mapList);
		ServiceClient client = new ServiceClient(request, appSession, handler);
		client.sendRequest(this, new ServiceClient.ResponseListener() {

			@Override
			public void onSuccess(Element root) {
				// On success the server's Msg is shown, and pressing its button closes the screen.
				messageDialog.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent(),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								messageDialog.dismiss();
								finish();
							}
						});
			}

			@Override
			public void onError(boolean retry, Element root, IOException e) {
				if (!retry)
					toastHelper.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
			}
		});
	}

	/**
	 * One holder per created row view. It keeps that row's listeners so getView can point them at
	 * a new position when the view is recycled.
	 */
	public final class ViewHolder {
		public TextView nameView;
		public TextView currentCountView;
		public TextView recallCountView;
		public Button addButton;
		public Button minusButton;
		public CheckBox selectBox;
		public AddClickListener addListener;
		public MinusClickListener minusListener;
		public SelectClickListener selectListener;
		public CountDialogClickListener countDialogListener;
		public ItemCountListener itemCountListener;

	}

	/**
	 * Fields mirror the bill XML attributes. selectedCount runs from 0 up to count, and parent and
	 * children are set only by parseOrderItems for SMItemFlg 2 rows.
	 */
	private class OrderItem {
		public int csQty;
		public float count;
		public int discFlag;
		public boolean changePrice;
		public String itemCode;
		public String itemId;
		public String itemName;
		public int itemType;
		public String methodText;
		public String freeId;
		public String scId;
		public int smItemFlag;
		public String serveWayId;
		public String sizeId;
		public String sizeName;
		public String tempItemName;
		public String unitId;
		public float selectedCount;
		public OrderItem parent;
		public List<OrderItem> children = new ArrayList<OrderItem>();

	}

	public class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderItem item = items.get(position);
			ViewHolder holder = null;

			// Listeners are created once per new row view; recycled views keep theirs and only get
			// a new position further down.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RecallOrderActivity.this, R.layout.item_recall_order, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
				holder.currentCountView = (TextView) convertView.findViewById(R.id.tv_item_current_count);
				holder.recallCountView = (TextView) convertView.findViewById(R.id.tv_item_recall_count);
				holder.addButton = (Button) convertView.findViewById(R.id.btn_item_add);
				holder.minusButton = (Button) convertView.findViewById(R.id.btn_item_minus);
				holder.selectBox = (CheckBox) convertView.findViewById(R.id.cb_select);

				MinusClickListener minusListener = new MinusClickListener(position, holder);
				AddClickListener addListener = new AddClickListener(position, holder);
				CountDialogClickListener countDialogListener = new CountDialogClickListener(position, holder);
				SelectClickListener selectListener = new SelectClickListener(position, holder);
				ItemCountListener itemCountListener = new ItemCountListener(position, holder);

				holder.minusButton.setOnClickListener(minusListener);
				holder.addButton.setOnClickListener(addListener);
				holder.recallCountView.setOnClickListener(countDialogListener);
				holder.selectBox.setOnClickListener(selectListener);

				holder.addListener = addListener;
				holder.minusListener = minusListener;
				holder.selectListener = selectListener;
				holder.countDialogListener = countDialogListener;
				holder.itemCountListener = itemCountListener;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows whose sizeId is "-1" show the plain name; other rows add "_" and the size name,
			// e.g. "Tea" and "Large" become "Tea_Large".
			if (item.sizeId.equals("-1") == true) {
				if (item.smItemFlag == 0) {
					holder.recallCountView.setVisibility(View.VISIBLE);
					holder.addButton.setVisibility(View.VISIBLE);
					holder.minusButton.setVisibility(View.VISIBLE);
					holder.selectBox.setVisibility(View.VISIBLE);
					holder.nameView.setText(item.itemName);

				} else if (item.smItemFlag == 1)// 套菜
				{
					holder.recallCountView.setVisibility(View.VISIBLE);
					holder.addButton.setVisibility(View.VISIBLE);
					holder.minusButton.setVisibility(View.VISIBLE);
					holder.selectBox.setVisibility(View.VISIBLE);

					holder.nameView.setText(item.itemName);

				} else if (item.smItemFlag == 2) {
					// Child rows hide all controls and get a " >" prefix, so they can change only
					// through the select-all box.
					holder.recallCountView.setVisibility(View.GONE);
					holder.addButton.setVisibility(View.GONE);
					holder.minusButton.setVisibility(View.GONE);
					holder.selectBox.setVisibility(View.GONE);
					holder.nameView.setText(" >" + item.itemName);
				}
			} else {
				if (item.smItemFlag == 0) {
					holder.recallCountView.setVisibility(View.VISIBLE);
					holder.addButton.setVisibility(View.VISIBLE);
					holder.minusButton.setVisibility(View.VISIBLE);
					holder.selectBox.setVisibility(View.VISIBLE);
					holder.nameView.setText(item.itemName + "_" + item.sizeName);
				} else if (item.smItemFlag == 1)// 套菜
				{
					holder.recallCountView.setVisibility(View.VISIBLE);
					holder.addButton.setVisibility(View.VISIBLE);
					holder.minusButton.setVisibility(View.VISIBLE);
					holder.selectBox.setVisibility(View.VISIBLE);

					holder.nameView.setText(item.itemName + "_" + item.sizeName);

				} else if (item.smItemFlag == 2) {
					holder.recallCountView.setVisibility(View.GONE);
					holder.addButton.setVisibility(View.GONE);
					holder.minusButton.setVisibility(View.GONE);
					holder.selectBox.setVisibility(View.GONE);
					holder.nameView.setText(" >" + item.itemName + "_" + item.sizeName);
				}
			}
			holder.currentCountView.setText(countFormat.format(item.count));
			// Rows not in selectedItems show 0, whatever their stored selectedCount is.
			holder.recallCountView.setText(selectedItems.contains(item) ? countFormat.format(item.selectedCount) : String
					.valueOf(0));
			holder.selectBox.setChecked(selectedItems.contains(item) ? true : false);

			// A recycled view may now show a different row, so every listener is pointed at the
			// current position.
			holder.addListener.setPosition(position);
			holder.minusListener.setPosition(position);
			holder.selectListener.setPosition(position);
			holder.countDialogListener.setPosition(position);
			holder.itemCountListener.setPosition(position);

			return convertView;
		}

	}

	/**
	 * Each tap raises selectedCount by one step, 0.5 for half quantities and 1 otherwise, and
	 * stops once it reaches count. Example: count 3 and selected 2 becomes 3, and the next tap
	 * returns early.
	 */
	private class AddClickListener implements OnClickListener {
		private int position;
		private ViewHolder holder;

		public void setPosition(int position) {
			this.position = position;
		}

		public AddClickListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			OrderItem item = items.get(position);
			holder.selectBox.setChecked(true);
			if (item.selectedCount >= item.count) {
				return;
			}
			if (isHalfQuantity(item)) {
				item.selectedCount += 0.5;

			} else {
				item.selectedCount += 1;
			}
			holder.recallCountView.setText(countFormat.format(item.selectedCount));
			holder.selectBox.setChecked(true);
			selectedItems.add(item);
			updateSelectAllState();
		}
	}

	/**
	 * Each tap lowers selectedCount by the same step that add uses. At exactly 0 the row is
	 * unchecked and removed from the set; e.g. with count 2.5 the values go 1.0, 0.5, 0.
	 */
	private class MinusClickListener implements OnClickListener {

		private int position;
		private ViewHolder holder;

		public void setPosition(int position) {
			this.position = position;
		}

		public MinusClickListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			OrderItem item = items.get(position);
			if (item.selectedCount == 0) {
				return;
			}
			if (isHalfQuantity(item)) {
				item.selectedCount -= 0.5;
			} else {
				item.selectedCount -= 1;
			}
			if (item.selectedCount == 0) {
				holder.selectBox.setChecked(false);
				selectedItems.remove(item);
			}
			holder.recallCountView.setText(countFormat.format(item.selectedCount));
			updateSelectAllState();
		}
	}

	/**
	 * The checkbox has already toggled when this runs: checked means the full count, unchecked
	 * means zero.
	 */
	private class SelectClickListener implements OnClickListener {
		private int position;
		private ViewHolder holder;

		public SelectClickListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			OrderItem item = items.get(position);
			if (holder.selectBox.isChecked()) {
				item.selectedCount = item.count;
				selectedItems.add(item);
				holder.recallCountView.setText(countFormat.format(item.count));
			} else {
				item.selectedCount = 0;
				selectedItems.remove(item);
				holder.recallCountView.setText("0");
			}
			updateSelectAllState();
		}
	}

	/**
	 * Any row with flag 0 or 1 below its full count unchecks the box at once. A full flag-1 row
	 * adds 1 plus its children, because child rows (flag 2) are skipped. Example: A(0) and S(1)
	 * with two children, both full: 1 + 1 + 2 = 4 = items.size(), so the box is checked.
	 */
	private void updateSelectAllState() {
		int count = 0;
		for (OrderItem item : items) {
			if (item.smItemFlag == 0) {
				if (item.selectedCount == item.count) {
					count++;
				} else {
					selectAllBox.setChecked(false);
					return;
				}
			} else if (item.smItemFlag == 1) {
				if (item.selectedCount == item.count) {
					count += 1;
					count += item.children.size();
				} else {
					selectAllBox.setChecked(false);
					return;
				}
			}
		}
		if (count == items.size()) {
			selectAllBox.setChecked(true);
		} else {
			selectAllBox.setChecked(false);
		}
	}

	/**
	 * Created in findViews and shared by every row; showCountDialog sets it up again with the
	 * tapped row's values and callback.
	 */
	private ChangeRecallCountDialog countDialog;
	private Cursor reasonCursor;
	private DatabaseHelper dbHelper;
	/**
	 * Created with the looper of the thread that builds the activity and passed to each
	 * ServiceClient.
	 */
	private Handler handler = new Handler();

	private void initCountDialog() {
		if (countDialog == null) {
			countDialog = new ChangeRecallCountDialog(this);
		}
	}

	/**
	 * count is the ordered maximum, and currentCount fills the input with the amount already
	 * chosen.
	 */
	private void showCountDialog(String title, float count, float currentCount,
			ChangeRecallCountDialog.Callback2 callback) {
		countDialog.setItemName(title);
		countDialog.setItemCount(count);
		countDialog.setInputCount(currentCount);
		countDialog.setCallback(callback);
		countDialog.show();
	}

	/**
	 * True when count is an odd multiple of 0.5: 2.5 / 0.5 = 5 and 5 % 2 == 1, so add and minus
	 * step by 0.5; for 3, 6 % 2 == 0, so they step by 1.
	 */
	private boolean isHalfQuantity(OrderItem item) {
		return (item.count / 0.5) % 2 == 1;
	}

	private class CountDialogClickListener implements OnClickListener {
		private int position;
		private ViewHolder holder;

		public void setPosition(int position) {
			this.position = position;
		}

		public CountDialogClickListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			OrderItem item = items.get(position);
			// Passes the row's own ItemCountListener, whose position getView keeps current, so the
			// confirmed value goes to this row.
			showCountDialog(item.itemName, item.count, item.selectedCount, holder.itemCountListener);
		}
	}

	private class ItemCountListener implements ChangeRecallCountDialog.Callback2 {
		private int position;
		private ViewHolder holder;

		public ItemCountListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onConfirm(float count) {
			OrderItem item = items.get(position);
			item.selectedCount = count;
			holder.recallCountView.setText(countFormat.format(count));
			if (count > 0) {
				selectedItems.add(item);
				holder.selectBox.setChecked(true);
			} else {
				selectedItems.remove(item);
				holder.selectBox.setChecked(false);
			}
			updateSelectAllState();
		}

		@Override
		public void onReturn() {

		}
	}
}
