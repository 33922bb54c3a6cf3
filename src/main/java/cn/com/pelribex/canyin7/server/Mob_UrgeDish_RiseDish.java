/*
 * Loads a table's bill items from a service, shows them in a checkable list and sends the checked
 * ones in a hasten request. onCreate wires views, dialogs and listeners, then fetches; on success
 * the reply is kept as an XML string, reparsed into itemList maps and shown through a new
 * ItemAdapter. Selection lives in selectedItems, keyed by row position, with each value a
 * "SCID,ItemCode,SizeID" string. Both the select-all box and the per-row listener write to it, and
 * the complete button splits those strings back into maps for submitItems. After a successful
 * submit, dismissing the reply dialog closes the activity.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.HastenRequest;
import cn.com.pelribex.canyin7.request.QueryBillRequest;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.utils.MarqueeText;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Deprecated
public class Mob_UrgeDish_RiseDish extends TCSLActivity {
	/**
	 * Simply delegates to fetchItemList; onCreate calls it only after listeners are bound.
	 */
	protected void loadItems() {
		fetchItemList();
	}
	
	private Button backButton = null;
	private Button completeButton = null;
	private MarqueeText marqueeText = null;
	private ListView itemListView = null;
	private CheckBox selectAllCheckBox = null;
	
	private ConfirmDialog tipHelper = null;
	private SingleButtonDialog confirmDialog = null;
	private Handler handler = new Handler();
	private String responseXml = null;
	private ArrayList<HashMap<String, Object>> itemList = null;
	/**
	 * Keys are row positions in itemList, so entries mean nothing once the list is reparsed, which
	 * is why a successful fetch clears this map.
	 */
	private HashMap<Integer, Object> selectedItems = null;
	
	private ItemAdapter adapter = null;
	private ItemCheckListener checkListener = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_urgedish_risedish);
		
		// Order matters: initState and bindListeners use the views found by initViews. The adapter
		// stays null until the first fetch succeeds.
		initViews();
		initState();
		bindListeners();
		loadItems();
	}
	
	@Override
	protected void onDestroy() {
		marqueeText.stopScroll();
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent key) {
		// The back key finishes with a slide animation, and the event is still passed on to the
		// superclass.
		if(key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
		
		return super.dispatchKeyEvent(key);
	}
	
	private void initViews() {
		backButton = (Button) findViewById(R.id.btnServerMain);
		completeButton = (Button) findViewById(R.id.btnComplete);
		marqueeText = (MarqueeText) findViewById(R.id.tvUrgeDishRiseDish);
		itemListView = (ListView) findViewById(R.id.lvItemList);
		selectAllCheckBox = (CheckBox) findViewById(R.id.chkAll);
	}
	
	private void initState() {
		tipHelper = new ConfirmDialog(this);
		confirmDialog = new SingleButtonDialog(this);
		itemList = new ArrayList<HashMap<String, Object>>();
		selectedItems = new HashMap<Integer, Object>();
		
		//消息滚动条 初始化
		marqueeText.setText(getResources().getString(R.string.SpeedupOrder) + " " + appSession.getTableName());
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on focus change because the view's width is only known after layout.
		fitText(marqueeText, marqueeText.getText().toString());
	}
	
	private void fitText(TextView text, String str) {
		// Compares the text's pixel width with the view's width: text measuring 300 in a 250-wide
		// view scrolls, while shorter text is just centered.
		int textWidth = (int) text.getPaint().measureText(str);
		if(textWidth > text.getWidth()) {
			((MarqueeText) text).startScroll();
		} else {
			text.setGravity(Gravity.CENTER);
		}
	}
	
	private void bindListeners() {
		checkListener = new ItemCheckListener();
		backButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Mob_UrgeDish_RiseDish.this.finish();
				Mob_UrgeDish_RiseDish.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		selectAllCheckBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With an empty list, clicks do nothing. Otherwise the selection is rebuilt:
				// checking selects every row, and unchecking leaves it empty.
				if(itemList.size() != 0) {
					selectedItems.clear();
					if(selectAllCheckBox.isChecked()) {
						for(int i=0;i<itemList.size();i++) {
							//scid,itemCode,sizeId
							selectedItems.put(i,itemList.get(i).get("SCID").toString() + "," +
									itemList.get(i).get("ItemCode").toString() + "," +
									itemList.get(i).get("SizeID").toString());
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		completeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Nothing is sent unless at least one row is selected. Rows are visited in list
				// order, so the request keeps the display order.
				if(selectedItems.size() >= 1) {
					ArrayList<HashMap<String, Object>> submitItems = new ArrayList<HashMap<String, Object>>();
					submitItems.clear();
					for(int i=0; i<itemList.size(); i++) {
						if(selectedItems.containsKey(i)) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							// String.split drops trailing empty strings, so a row with an empty
							// SizeID stored as "12,A01," yields two parts and gets SizeID "".
							// "12,A01,-1" yields three.
							String itemInfo[] = selectedItems.get(i).toString().split(",");
							String scid = itemInfo[0];
							item.put("ItemCode", itemInfo[1]);
							item.put("SCID", scid);
							if(itemInfo.length == 3) 
								item.put("SizeID", itemInfo[2]);
							else
								item.put("SizeID", "");
							submitItems.add(item);
						}
					}
					submitItems(submitItems);
				}
			}
		});
	}
	
	//更新listview
	private void refreshAdapter() {
		// Rebuilds the whole list from the stored reply and replaces the adapter instead of
		// updating the old one.
		itemList.clear();
		parseItems(itemList);
		adapter = new ItemAdapter(this, itemList); 
	    itemListView.setAdapter(adapter);
	}
	
	//解析xml包
	private void parseItems(ArrayList<HashMap<String, Object>> itemList) {
		Document doc = XmlUtils.parse(responseXml);
		Element root = doc.getDocumentElement();
		// Only the first ItemList element is read. Each of its child nodes is cast to Element, and
		// its attributes are copied into a map. Per the DOM, a missing attribute gives "".
		Element list = (Element) root.getElementsByTagName("ItemList").item(0);
		NodeList items = list.getChildNodes();
		for(int i=0;i<items.getLength();i++) {
			Element item = (Element) items.item(i);
			HashMap<String, Object> map=new HashMap<String, Object>();  
	        map.put("SCID", item.getAttribute("SCID"));  
	        map.put("ItemID", item.getAttribute("ItemID"));  
	        map.put("ItemCode", item.getAttribute("ItemCode"));  
	        map.put("ItemName", item.getAttribute("ItemName")); 
	        map.put("SizeID", item.getAttribute("SizeID"));  
	        map.put("SizeName", item.getAttribute("SizeName")); 
            map.put("SMItemFlg", item.getAttribute("SMItemFlg")); 
	         
	        itemList.add(map); 
		}
	}
	
	//加载菜品列表
	public void fetchItemList() {
		QueryBillRequest request = new QueryBillRequest("2");
		// The request goes through ServiceClient with the shared handler, and the results come
		// back to the listener below.
		ServiceClient sc = new ServiceClient(request, appSession, handler);
		sc.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xmlRoot) {
				selectedItems.clear();
				// The root is stored as a string and parsed again by parseItems, not walked
				// directly.
				responseXml = XmlUtils.toXmlString(xmlRoot);
				refreshAdapter();
			}
			@Override
			public void onError(boolean retry, Element xmlRoot,IOException e) {
				// On a retry no message is shown. Otherwise the reply is expected to carry a Msg
				// element.
				if(!retry) {
					String msg = xmlRoot.getElementsByTagName("Msg").item(0).getTextContent();
					tipHelper.showMessage(msg);
				}
			}
		}
		);
	}
	
	//提交选中的项目
	public void submitItems(ArrayList<HashMap<String, Object>> submitItems) {
		HastenRequest request = new HastenRequest(submitItems);
		ServiceClient sc=new ServiceClient(request, appSession, handler);
		sc.sendRequest(this, new ServiceClient.ResponseListener() {
			@Override
			public void onSuccess(Element xmlRoot) {
				// Shows the first Msg text from the reply. Closing that dialog is what ends the
				// activity.
				String msg = xmlRoot.getElementsByTagName("Msg").item(0).getTextContent();
				confirmDialog.showMessage(msg,new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						Mob_UrgeDish_RiseDish.this.finish();
						Mob_UrgeDish_RiseDish.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				});
			}
			@Override
			public void onError(boolean retry, Element xmlRoot,IOException e) {
				if(!retry) {
					String msg = xmlRoot.getElementsByTagName("Msg").item(0).getTextContent();
					tipHelper.showMessage(msg);
				}
			}
		}
		);
	}
	
	/**
	 * One holder per inflated row. position links its checkbox to the selectedItems key, and the
	 * id fields build the stored selection string.
	 */
	public final class ItemHolder{
		//保存SCID、ItemCode、SizeName、SizeId
		public String scid;
		public String itemCode;
		public String sizeName;
		public String sizeId;
		
		public TextView nameView;
		public int smItemFlag = 0;
		public CheckBox checkBox;
		public int position = 0;
	}
	
	public class ItemAdapter extends BaseAdapter {
		private LayoutInflater inflater; 
		private ArrayList<HashMap<String, Object>> items;
		
		public ItemAdapter(Context context, ArrayList<HashMap<String, Object>> items) { 
			this.inflater = LayoutInflater.from(context); 
			this.items = items;
		}
		
		public int getCount() {
			return items.size(); 
		}
		
		/**
		 * Rows are read straight from items by position, so these lookups are not used here.
		 */
		public Object getItem(int position) {
			return null; 
		}
		
		public long getItemId(int position) { 
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder; 
			if (convertView == null) {
				holder = new ItemHolder();
				// New row views get a holder set as both the view's tag and the checkbox's tag, so
				// ItemCheckListener can find it. Recycled views reuse that holder.
				convertView = inflater.inflate(R.layout.mob_list_urgedish_risedish, null); 
				holder.nameView = (TextView)convertView.findViewById(R.id.tvName);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.chkSelect);
				holder.checkBox.setTag(holder);
				holder.checkBox.setOnClickListener(checkListener);
				convertView.setTag(holder); 
			} else {
				holder = (ItemHolder)convertView.getTag(); 
			}
			// Holder fields are overwritten on every bind, because a recycled view may have shown
			// another row.
			holder.scid = (String)items.get(position).get("SCID");
			holder.itemCode = (String)items.get(position).get("ItemCode");
			holder.sizeId = (String)items.get(position).get("SizeID");
			holder.sizeName = (String)items.get(position).get("SizeName");
			// SMItemFlg is parsed to an int; the value 2 marks rows drawn with a " >" prefix.
			holder.smItemFlag = Integer.valueOf((String)items.get(position).get("SMItemFlg"));

			holder.position = position;
			
			//SizeID 为 -1 时只显示名称，否则附加规格名
			if(holder.sizeId.equals("-1")) {   
				// For example, ItemName "Soup" with flag 2 shows " >Soup", and with SizeName
				// "Large" and SizeID "3" it shows " >Soup_Large".
				if(holder.smItemFlag == 2) {
					holder.nameView.setText(" >" +  (String)items.get(position).get("ItemName"));
				} else {
					holder.nameView.setText((String)items.get(position).get("ItemName"));
				}
			} else {
				if(holder.smItemFlag == 2) {
					holder.nameView.setText(" >" + (String)items.get(position).get("ItemName") + "_" + holder.sizeName);
				} else {
					holder.nameView.setText((String)items.get(position).get("ItemName") + "_" + holder.sizeName);
				}
			}
			// The check state is always reset from selectedItems, so a recycled view never keeps
			// another row's check mark.
			holder.checkBox.setChecked(selectedItems.containsKey(position));
			
			return convertView;
		}
	}
	
	private class ItemCheckListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the holder set in getView, and it carries the row position current at the
			// last bind.
			ItemHolder holder = (ItemHolder) v.getTag();
			if (holder != null) {
				if (holder.checkBox.isChecked()) {
					// Only adds when absent, so repeated clicks store one entry per row;
					// unchecking removes it.
					if(!selectedItems.containsKey(holder.position)) {
						selectedItems.put(holder.position, 
								holder.scid + "," +
								holder.itemCode + "," +
								holder.sizeId);
					}
				}else if (selectedItems.containsKey(holder.position)) {
					selectedItems.remove(holder.position);
				}
				// Keeps the select-all box in step: 5 of 5 rows selected checks it, and 4 of 5
				// clears it.
				selectAllCheckBox.setChecked((selectedItems.size() == adapter.getCount()));
			}
		}
	}
}
