/*
 * Marks items on the current table's bill as presented. It loads the bill items from the server,
 * lets the user tick items and pick a reason, then sends them with an optional authorisation
 * number. parseItems flattens the reply into allItems and links each SMItemFlg 2 row to the row
 * before it as its parent. selectedItems holds only rows the user can tick, and sub-rows show as
 * checked when their parent is. The adapter, PresentItemClickListener, the select-all box and
 * updateSelectAll all read and change these two lists. Reasons come from the local TCB_FreeReason
 * table through a cursor that stays open until onDestroy, and commitPresent builds one map per
 * selected item.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.QueryBillRequest;
import cn.com.pelribex.canyin7.request.PresentItemRequest;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.net.ServiceClient.ResponseListener;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 赠送
 */
public class PresentOrderActivity extends TCSLActivity {
	
	private CommonTitleBar titleBar;
	private TextView commitButton;
	
	private ListView itemListView;
	private EditText authNoEdit;
	private CheckBox selectAllBox;
	private TextView reasonText;
	private RelativeLayout reasonLayout;
	
	/**
	 * The reason code sent with every item. loadReasons presets it to the first code, and the
	 * reason dialog's callback replaces it.
	 */
	private String selectedReasonCode;
	
	/**
	 * allItems is the display order of all parsed rows, sub-rows included. selectedItems matches
	 * entries by object identity, since PresentOrderItem does not override equals.
	 */
	private List<PresentOrderItem> allItems;
	private List<PresentOrderItem> selectedItems;
	
	private PresentOrderAdapter orderAdapter;
	private DatabaseHelper sqlDataSource;
	/**
	 * This cursor backs the reason dialog's adapter and is also read in its click callback, so it
	 * stays open until onDestroy closes it.
	 */
	private Cursor reasonCursor;
	private ConfirmDialog toastHelper;
	private SingleButtonDialog confirmDialog;
	private Handler handler=new Handler();
	private ConfirmDialog2 loadingDialog;
	/**
	 * "####.#" shows at most one decimal and drops a trailing zero: 2.0 shows as "2" and 1.5 as
	 * "1.5".
	 */
	private DecimalFormat quantityFormat;
	private com.flyco.dialog.d.a_2 reasonDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		initListeners();
	}

	private void initViews() {
		setContentView(R.layout.activity_present_order);
		titleBar=(CommonTitleBar)findViewById(R.id.ctb_title_bar);
		commitButton=(TextView)findViewById(R.id.btn_commit_present);
		itemListView=(ListView)findViewById(R.id.lv_orders);
		authNoEdit=(EditText)findViewById(R.id.et_auth_no);
		selectAllBox=(CheckBox)findViewById(R.id.cb_select_all);
		reasonText=(TextView)findViewById(R.id.tv_present_reason);
		reasonLayout=(RelativeLayout)findViewById(R.id.rl_present_reason);
	}

	private void initData() {
		allItems=new ArrayList<PresentOrderItem>();
		selectedItems=new ArrayList<PresentOrderItem>();
		quantityFormat=new DecimalFormat("####.#");
		
		orderAdapter=new PresentOrderAdapter();
		itemListView.setAdapter(orderAdapter);
		
		toastHelper=new ConfirmDialog(this);
		confirmDialog=new SingleButtonDialog(this);
		loadingDialog=new ConfirmDialog2(this);
		
		sqlDataSource=appSession.getDataDb(this);
		
		titleBar.setTitle(getResources().getString(R.string.present_order)+" "+appSession.getTableName());
		selectedReasonCode="";
		
		// Items come from a server request and reasons from the local database, via the helper
		// from appSession.
		loadItems();
		loadReasons();
	}
	
	private void showReasonDialog() {
		reasonDialog.a(R.style.dialog_anim);
	}
	
	private void loadReasons() {
		// cCode is aliased to _id because CursorAdapter requires a column named _id. Ordering by
		// cCode makes the first row the lowest code, which the preselection below relies on.
		String sqlStr="SELECT cCode as _id,cName as _Name FROM [TCB_FreeReason]  order by cCode";
		reasonCursor=sqlDataSource.query(sqlStr,null);
		
		SimpleCursorAdapter adapter=new SimpleCursorAdapter(
			this,
			R.layout.item_recall_reason,
			reasonCursor,
			new String[]{"_Name"},
			new int[]{R.id.tv_recall_reason}
		);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reasonDialog=new com.flyco.dialog.d.a_2(this,adapter);
		reasonDialog.a(false);
		reasonDialog.a(new com.flyco.dialog.b.a_2(){
			@Override
			public void a(AdapterView<?> parent, View view, int position, long id) {
				// Moves the shared cursor to the tapped row, then stores its code and shows its
				// name. reasonText is only filled here, so commit fails its reason check until a
				// reason is picked in this dialog, even though a code was preselected.
				reasonCursor.moveToPosition(position);
				selectedReasonCode=reasonCursor.getString(reasonCursor.getColumnIndex("_id"));
				reasonText.setText(reasonCursor.getString(reasonCursor.getColumnIndex("_Name")));
				reasonDialog.dismiss();
			}
		});
		
		// preselect the first reason code
		Cursor cursor=sqlDataSource.query(sqlStr,null);
		// A second cursor is used so reasonCursor's position is not touched. finally closes it
		// even after the early return. Any exception is swallowed and leaves selectedReasonCode as
		// "".
		try{
			if(cursor.moveToNext()){
				selectedReasonCode=cursor.getString(0);
				return;
			}
		}catch(Exception ex){
			
		}finally{
			cursor.close();
		}
	}
	
	private void initListeners() {
		titleBar.setBackClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectAllBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Select-all adds every row whose flag is not 2, skipping rows already present,
				// and sub-rows then show as checked through their parent. Unchecking clears the
				// whole selection.
				if(selectAllBox.isChecked()){					
					for(PresentOrderItem order:allItems){
						if(order.itemFlag!=2&&!selectedItems.contains(order)){
							selectedItems.add(order);
						}
					}
				}else{
					selectedItems.clear();
				}
				orderAdapter.notifyDataSetChanged();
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
				// At least one item and a shown reason are required. The authorisation number may
				// be empty and is sent as typed, without trimming.
				if(selectedItems.size()==0){
					Toast.makeText(
						PresentOrderActivity.this, 
						getResources().getString(R.string.please_select_order), 
						Toast.LENGTH_SHORT
					).show();
					return;
				}
				if(TextUtils.isEmpty(reasonText.getText().toString())){
					Toast.makeText(
						PresentOrderActivity.this, 
						getResources().getString(R.string.please_select_present_reason), 
						Toast.LENGTH_SHORT
					).show();
					return;
				}
				String presentAuthNo=authNoEdit.getText().toString();
				commitPresent(presentAuthNo);
			}
		});
	}
	
	/**
	 * itemFlag copies SMItemFlg. Only flag-2 rows get parentItem, and a row's subItems holds the
	 * flag-2 rows that directly follow it in the reply.
	 */
	private class PresentOrderItem{
		public int quantity;
		public float count;
		public String itemCode;
		public String itemId;
		public String itemName;
		public String scId;
		public int itemFlag;
		public String sizeId;
		public String sizeName;
		
		public PresentOrderItem parentItem;
		public List<PresentOrderItem> subItems=new ArrayList<PresentOrderItem>();
	}
	
	private class PresentItemHolder{
		TextView nameText;
		TextView currentCountText;
		TextView changeCountText;
		CheckBox selectBox;
		
		PresentItemClickListener clickListener;
	}
	
	/**
	 * There is one listener per row view, and getView updates its position on every bind, so a
	 * reused view acts on the item it now shows. The CheckBox has already toggled when onClick
	 * runs, so isChecked gives the new state.
	 */
	private class PresentItemClickListener implements OnClickListener{

		private int position;
		private PresentItemHolder holder;
		
		public PresentItemClickListener(int position, PresentItemHolder holder) {
			super();
			this.position = position;
			this.holder = holder;
		}

		public void setPosition(int position){
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			PresentOrderItem orderItem=allItems.get(position);
			if(holder.selectBox.isChecked()){
				selectedItems.add(orderItem);
				holder.changeCountText.setText(quantityFormat.format(orderItem.count));
			}else{
				selectedItems.remove(orderItem);
				holder.changeCountText.setText(String.valueOf(0));
			}
			// A flag-1 row needs a full redraw so its sub-rows below update their checks and
			// counts. A flag-0 row was already updated in place above.
			if(orderItem.itemFlag==1){
				orderAdapter.notifyDataSetChanged();
			}
			updateSelectAll();
		}
	}
	
	public class PresentOrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allItems.size();
		}

		@Override
		public Object getItem(int position) {
			return allItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PresentItemHolder holder;
			PresentOrderItem orderItem=allItems.get(position);
			
			if(convertView==null){
				convertView=View.inflate(PresentOrderActivity.this, R.layout.item_present_order, null);
				holder=new PresentItemHolder();
				holder.nameText=(TextView) convertView.findViewById(R.id.tv_item_name);
				holder.currentCountText=(TextView) convertView.findViewById(R.id.tv_item_current_count);
				holder.changeCountText=(TextView) convertView.findViewById(R.id.tv_item_change_count);
				holder.selectBox=(CheckBox) convertView.findViewById(R.id.cb_select);
				holder.clickListener=new PresentItemClickListener(position, holder);
				holder.selectBox.setOnClickListener(holder.clickListener);
				convertView.setTag(holder);
			}else{
				holder=(PresentItemHolder) convertView.getTag();
			}
			
			// A sizeId of "-1" shows the name alone; otherwise the name and size are joined with
			// "_", for example "Tea" and "Large" give "Tea_Large". Flag-2 rows get a " >" prefix
			// and a hidden checkbox, so they cannot be ticked directly.
			if(orderItem.sizeId.equals("-1")){
				if(orderItem.itemFlag==0){
					holder.selectBox.setVisibility(View.VISIBLE);
					holder.nameText.setText(orderItem.itemName);
				}else if(orderItem.itemFlag==1){
					holder.selectBox.setVisibility(View.VISIBLE);
					holder.nameText.setText(orderItem.itemName);
				}else if(orderItem.itemFlag==2){
					holder.selectBox.setVisibility(View.GONE);
					holder.nameText.setText(" >"+orderItem.itemName);
				}
			}else{
				if(orderItem.itemFlag==0){
					holder.selectBox.setVisibility(View.VISIBLE);
					holder.nameText.setText(orderItem.itemName+"_"+orderItem.sizeName);
				}else if(orderItem.itemFlag==1){
					holder.selectBox.setVisibility(View.VISIBLE);
					holder.nameText.setText(orderItem.itemName+"_"+orderItem.sizeName);
				}else if(orderItem.itemFlag==2){
					holder.selectBox.setVisibility(View.GONE);
					holder.nameText.setText(" >"+orderItem.itemName+"_"+orderItem.sizeName);
				}
			}
			holder.currentCountText.setText(quantityFormat.format(orderItem.count));
			
			// The change column shows the full count for a selected row and 0 otherwise.
			if(selectedItems.contains(orderItem)){
				holder.selectBox.setChecked(true);
				holder.changeCountText.setText(quantityFormat.format(orderItem.count));
			}else{
				holder.selectBox.setChecked(false);
				holder.changeCountText.setText(String.valueOf(0));
			}
			// For a sub-row, the parent's selection decides the shown state, because sub-rows
			// never enter selectedItems themselves.
			if(orderItem.itemFlag==2){
				if(selectedItems.contains(orderItem.parentItem)){
					holder.selectBox.setChecked(true);
					holder.changeCountText.setText(quantityFormat.format(orderItem.count));
				}else{
					holder.selectBox.setChecked(false);
					holder.changeCountText.setText(String.valueOf(0));
				}
			}
			// Rebinds the reused listener to this position whether the view was new or reused.
			holder.clickListener.setPosition(position);
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing here and not earlier keeps the reason dialog's adapter and callback working for
		// the activity's whole life.
		if(reasonCursor!=null){
			reasonCursor.close();
			reasonCursor=null;
		}
	}

	public void loadItems(){
		QueryBillRequest request = new QueryBillRequest("3");
		ServiceClient client = new ServiceClient(request, appSession, handler);
		client.sendRequest(this, new ResponseListener() {
			
			@Override
			public void onSuccess(Element element) {
				String xmlResult = XmlUtils.toXmlString(element);
				// The parsed rows replace allItems in place, so the adapter, which reads allItems
				// directly, sees them after the notify.
				parseItems(xmlResult);
				onItemsLoaded();
				orderAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(boolean retry, Element element, IOException ex) {
				if (!retry) {
					toastHelper.showMessage(element.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}
	private void onItemsLoaded(){
		
	}
	/**
	 * Counts selected flag-0 rows, and for each selected flag-1 row counts it plus its sub-rows.
	 * Example: A(0), B(1), B1(2), B2(2) gives 4 rows; selecting A and B counts 1 + 1 + 2 = 4, so
	 * select-all becomes checked.
	 */
	private void updateSelectAll(){
		PresentOrderItem orderItem;
		int itemsCount=0;
		for (int i=0;i<allItems.size();i++){
			orderItem=allItems.get(i);
			if(orderItem.itemFlag==0){
				if (selectedItems.contains(orderItem)){
					itemsCount=itemsCount+1;
				}
			}else if(orderItem.itemFlag==1){
				if (selectedItems.contains(orderItem)){
					//SMItemFlg=1为组合主菜
					itemsCount=itemsCount+1;
					itemsCount=itemsCount+orderItem.subItems.size();
				}
			}
			
		}
		// This comparison works because each row's subItems are exactly the flag-2 rows that
		// follow it in allItems. A flag-0 row followed by flag-2 rows has its sub-rows left out of
		// the count, so select-all then stays unchecked.
		if(itemsCount==allItems.size()){
			selectAllBox.setChecked(true);
		}else{
			selectAllBox.setChecked(false);
		}
	}
	
	/**
	 * Clears allItems first so a reload does not append duplicates. It reads the children of the
	 * first ItemList element in order, and lastItem tracks the most recent non-2 row so later
	 * flag-2 rows attach to it.
	 */
	private void parseItems(String xmlString){
		allItems.clear();
		Document doc=XmlUtils.parseXml(xmlString);
		Element root=doc.getDocumentElement();
		
		Node itemListNode=root.getElementsByTagName("ItemList").item(0);
		NodeList nodeList=itemListNode.getChildNodes();
		
		PresentOrderItem lastItem=null;
		for(int i=0;i<nodeList.getLength();i++){
			Element element=(Element) nodeList.item(i);
			// A flag-2 row relies on a non-2 row earlier in the list having set lastItem.
			if(Integer.parseInt(element.getAttribute("SMItemFlg"))==2){
				PresentOrderItem subItem=new PresentOrderItem();
				subItem.quantity=Integer.parseInt(element.getAttribute("CSQty"));
				subItem.count=Float.parseFloat(element.getAttribute("Count"));
				subItem.itemCode=element.getAttribute("ItemCode");
				subItem.itemId=element.getAttribute("ItemID");
				subItem.itemName=element.getAttribute("ItemName");
				subItem.scId=element.getAttribute("SCID");
				subItem.itemFlag=Integer.parseInt(element.getAttribute("SMItemFlg"));
				subItem.sizeId=element.getAttribute("SizeID");
				subItem.sizeName=element.getAttribute("SizeName");
				subItem.parentItem=lastItem;
				lastItem.subItems.add(subItem);
				allItems.add(subItem);
			}else{
				PresentOrderItem orderItem=new PresentOrderItem();
				orderItem.quantity=Integer.parseInt(element.getAttribute("CSQty"));
				orderItem.count=Float.parseFloat(element.getAttribute("Count"));
				orderItem.itemCode=element.getAttribute("ItemCode");
				orderItem.itemId=element.getAttribute("ItemID");
				orderItem.itemName=element.getAttribute("ItemName");
				orderItem.scId=element.getAttribute("SCID");
				orderItem.itemFlag=Integer.parseInt(element.getAttribute("SMItemFlg"));
				orderItem.sizeId=element.getAttribute("SizeID");
				orderItem.sizeName=element.getAttribute("SizeName");
				allItems.add(orderItem);
				lastItem=orderItem;
			}
		}
	}

	/**
	 * Sends one map per selected row, each with the same reason code. Sub-rows are never in
	 * selectedItems, so they are not sent as separate entries. CSQty goes as an int and Count as a
	 * float.
	 */
	public void commitPresent(String authNo){
		ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String,Object>>();
		for (PresentOrderItem orderItem : selectedItems) {
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("CSQty", orderItem.quantity);
			itemMap.put("Count", orderItem.count);
			itemMap.put("ItemCode", orderItem.itemCode);
			itemMap.put("ItemID", orderItem.itemId);
			itemMap.put("ItemName", orderItem.itemName);
			itemMap.put("SCID", orderItem.scId);
			itemMap.put("SizeID", orderItem.sizeId);
			itemMap.put("SizeName", orderItem.sizeName);
			itemMap.put("ReasonCode", selectedReasonCode);
			
			itemList.add(itemMap);
		}
		PresentItemRequest request = new PresentItemRequest(authNo, itemList);
		
		ServiceClient client = new ServiceClient(request, appSession, handler);
		client.sendRequest(this, new ResponseListener() {
			
			@Override
			public void onSuccess(Element element) {
				// Shows the server's Msg in a one-button dialog; its button dismisses the dialog
				// and closes the screen.
				confirmDialog.showMessage(element.getElementsByTagName("Msg").item(0).getTextContent(), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						finish();
					}
				});
			}
			
			@Override
			public void onError(boolean retry, Element element, IOException ex) {
				// Only a non-retry failure shows the server's Msg text, as in loadItems.
				if (!retry) {
					toastHelper.showMessage(element.getElementsByTagName("Msg").item(0).getTextContent());
				}

			}
		});
	}
}
