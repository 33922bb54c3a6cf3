/*
 * Sends a request to open the current table on the server, using a head count, waiter and marketer
 * codes, a VIP flag and an optional reservation picked from a list. onCreate binds the views, then
 * initData fills in defaults and starts loadMembers. Its reply is parsed by parseMemberList into
 * maps that MemberListAdapter shows. Row taps go through RadioItemClickListener, which keeps the
 * chosen reservation id in selectedRvId, and the adapter reads that field to decide which radio
 * buttons are checked. The commit button checks the head count and passes every value to
 * openTable, which sends an AddBillRequest and may go on to AddOrderActivity.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.AddBillRequest;
import cn.com.pelribex.canyin7.request.GetWuuReserveRequest;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.net.ServiceClient.ResponseListener;
import cn.com.pelribex.canyin7.server.addorder.AddOrderActivity;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenTableActivity extends TCSLActivity {
	
	private CommonTitleBar titleBar;
	
	private EditText peopleCountEdit;
	private EditText waitressNoEdit;
	private EditText marketerNoEdit;
	private ListView memberListView;
	private String customerId;
	private InputMethodManager inputMethodManager;
	private LinearLayout vipLayout;
	private ImageView vipCheckBox;
	private RadioItemClickListener radioClickListener;
	
	private MemberListAdapter memberAdapter;
	/**
	 * Holds the chosen reservation id, or "" for none. parseMemberList sets it from the server's
	 * preselection, row taps toggle it, and commit sends it as rvID.
	 */
	private String selectedRvId="";
	/**
	 * Holds the raw reply text from loadMembers, which parseMemberList parses again into DOM.
	 */
	private String memberXml;
	private ArrayList<HashMap<String, Object>> memberList;
	private Handler handler=new Handler();
	private ConfirmDialog toastHelper;
	private SingleButtonDialog confirmDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_table);
		initViews();
		initData();
		initListeners();
	}

	private void initViews() {
		titleBar=(CommonTitleBar) findViewById(R.id.ctb_title_bar);
		titleBar.setCommitVisibility(View.VISIBLE);
		peopleCountEdit=(EditText)findViewById(R.id.et_people_count);
		waitressNoEdit=(EditText)findViewById(R.id.et_waitress_no);
		marketerNoEdit=(EditText)findViewById(R.id.et_marketer_no);
		memberListView=(ListView)findViewById(R.id.lv_member_infos);
		vipCheckBox=(ImageView)findViewById(R.id.iv_member);
		vipLayout=(LinearLayout)findViewById(R.id.ll_vip);
	}

	private void initData() {
		confirmDialog=new SingleButtonDialog(this);
		toastHelper=new ConfirmDialog(this);
		titleBar.setTitle(getResources().getString(R.string.OpenTable)+" "+appSession.getTableName());
		// When the session keeps employee codes, the waiter field starts with the session's server
		// code.
		if(appSession.isKeepEmployeeCode())
			waitressNoEdit.setText(appSession.getServerCode());
		// customerId is not changed anywhere in the shown code, so openTable receives it as set
		// here.
		customerId="";
		
		inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the VIP section when VIP is not supported or the server version is below 4, for
		// example version 3. A hidden box cannot be tapped, so it stays unselected and false is
		// sent as the VIP flag.
		if (!appSession.isSupportVip()||appSession.getServerVersion()<4) {
			vipLayout.setVisibility(View.GONE);
		}
		
		loadMembers(appSession.getTableCode());
	}

	private void initListeners() {
		titleBar.setBackClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This single listener instance is attached to every row that getView binds.
		radioClickListener=new RadioItemClickListener();
		
		titleBar.setCommitClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				com.stats.agent.StatisticsAgent.onEvent(OpenTableActivity.this, "OpenTableActivity_open_table");
				// This emptiness test uses the untrimmed text. "   " passes it but trims to "", so
				// parseInt throws and the catch shows the same tip; "abc" fails the same way,
				// while " 4 " becomes 4.
				if(peopleCountEdit.getText().toString().compareTo("")==0){
							toastHelper.showMessage(
							getResources().getString(R.string.PersonCountTip)
						);
					return;
				} else {
					int peopleCount;
					try {
						peopleCount=Integer.parseInt(
								peopleCountEdit.getText().toString().trim()
							);
					} catch (NumberFormatException e) {
						toastHelper.showMessage(
							getResources().getString(R.string.PersonCountTip)
						);
						return;
					}
					// Sends the table code, the parsed count, the trimmed codes, customerId, the
					// chosen reservation id ("" if none) and the VIP flag.
					openTable(
						appSession.getTableCode(),
						peopleCount,
						waitressNoEdit.getText().toString().trim(),
						marketerNoEdit.getText().toString().trim(),
						customerId,
						selectedRvId,
						vipCheckBox.isSelected()
					);
				}
			}
		});
		vipCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the selected state changes here; it is read when the user commits.
				vipCheckBox.setSelected(!vipCheckBox.isSelected());
			}
		});
	}
	
	/**
	 * Shows one row per reservation map, reading Name, RvMan and Phone. The list is the same
	 * object that loadMembers filled.
	 */
	class MemberListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> items;
		
		public MemberListAdapter(Context context,ArrayList<HashMap<String, Object>> items){
			inflater=LayoutInflater.from(context);
			this.items=items;
		}
		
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberItemHolder holder;
			if(convertView==null){
				holder=new MemberItemHolder();
				
				convertView=View.inflate(OpenTableActivity.this, R.layout.item_book_list, null);
				holder.rootLayout=(RelativeLayout)convertView.findViewById(R.id.rl_item);
				holder.nameText=(TextView)convertView.findViewById(R.id.tv_name);
				holder.tableNameText=(TextView)convertView.findViewById(R.id.tv_table_name);
				holder.phoneText=(TextView)convertView.findViewById(R.id.tv_phone_num);
				holder.radioButton=(RadioButton)convertView.findViewById(R.id.rb_item);
				
				convertView.setTag(holder);
			}else{
				holder=(MemberItemHolder) convertView.getTag();
			}
			
			// The radio button is made unclickable so taps reach the row layout's listener, and
			// its checked state comes only from selectedRvId.
			holder.radioButton.setClickable(false);
			holder.nameText.setText((String)items.get(position).get("Name"));
			holder.tableNameText.setText((String)items.get(position).get("RvMan"));
			holder.phoneText.setText((String)items.get(position).get("Phone"));
			holder.rootLayout.setOnClickListener(radioClickListener);
			// rvId is rewritten on every bind, so a reused row reports the id of the reservation
			// it now shows.
			holder.rvId=(String)items.get(position).get("RvID");
			// Every bind sets checked or unchecked explicitly, so reused views do not keep a stale
			// check.
			if(selectedRvId.equals(holder.rvId)){
				holder.radioButton.setChecked(true);
			}else{
				holder.radioButton.setChecked(false);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Tapping an unchecked row makes its id the selection, and tapping the checked row clears it.
	 * notifyDataSetChanged then rebinds all rows, so the check moves to the new row.
	 */
	private class RadioItemClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The listener sits on rl_item, so the holder is read from that view's parent. This
			// expects the parent to be the LinearLayout that getView tagged.
			MemberItemHolder holder=(MemberItemHolder) ((LinearLayout)v.getParent()).getTag();
			if(!holder.radioButton.isChecked()){
				selectedRvId=holder.rvId;
			}else{
				selectedRvId="";
			}
			memberAdapter.notifyDataSetChanged();
		}
		
	}
	
	public class MemberItemHolder{
		
		TextView nameText;
		TextView tableNameText;
		TextView phoneText;
		RadioButton radioButton;
		RelativeLayout rootLayout;
		private String rvId;
		
	}
	
	/**
	 * Parses memberXml, takes the first RVBills element and turns each child into a map of seven
	 * attributes, which it appends to the given list. A child with Select="True" becomes the
	 * preselected reservation; if several are marked, the last one read wins.
	 */
	private void parseMemberList(ArrayList<HashMap<String, Object>> memberList){
		Document doc=XmlUtils.parseXml(memberXml);
		Element root=doc.getDocumentElement();
		Node memberNode=root.getElementsByTagName("RVBills").item(0);
		NodeList memberLst=memberNode.getChildNodes();
		for(int i=0;i<memberLst.getLength();i++){
			Element memberElm=(Element)memberLst.item(i);
			if("True".equals(memberElm.getAttribute("Select"))){
				selectedRvId=memberElm.getAttribute("RvID");
			}
			HashMap<String, Object> memberItem=new HashMap<String, Object>();
			memberItem.put("Select",memberElm.getAttribute("Select"));
			memberItem.put("Name",memberElm.getAttribute("Name"));
			memberItem.put("RvMan",memberElm.getAttribute("RvMan"));
			memberItem.put("RvID",memberElm.getAttribute("RvID"));
			memberItem.put("PeopQty",memberElm.getAttribute("PeopQty"));
			memberItem.put("Phone",memberElm.getAttribute("Phone"));
			memberItem.put("PointID",memberElm.getAttribute("PointID"));
			memberList.add(memberItem);
		}
	}

	/**
	 * On success the reply is kept as text, parsed into a fresh list and given a new adapter, so
	 * each load replaces the rows shown before.
	 */
	public void loadMembers(String pointCode){
		GetWuuReserveRequest request = new GetWuuReserveRequest(pointCode);
		ServiceClient client = new ServiceClient(request, appSession, handler);
		client.sendRequest(this, new ResponseListener() {
			
			@Override
			public void onSuccess(Element element) {
				memberXml = XmlUtils.toXmlString(element);
				memberList= new ArrayList<HashMap<String,Object>>();
				parseMemberList(memberList);
				memberAdapter= new MemberListAdapter(OpenTableActivity.this, memberList);
				memberListView.setAdapter(memberAdapter);
			}
			
			@Override
			public void onError(boolean retry, Element element, IOException ex) {
				// The server message is shown only when retry is false; other failures show
				// nothing here.
				if (!retry) {
					toastHelper.showMessage(element.getElementsByTagName("Msg").item(0).getTextContent());
				}

			}
		});
	}
	
	/**
	 * inner carries the VIP checkbox state from the commit handler.
	 */
	public void openTable(String pointCode,int personCount, String waitressNo,String marketerNo,
			String customerId,String rvID,boolean inner){
		AddBillRequest request = new AddBillRequest(pointCode,personCount, waitressNo,marketerNo, 
				customerId, rvID, inner);
		ServiceClient client = new ServiceClient(request, appSession, handler);
		client.sendRequest(this, new ResponseListener() {
			
			@Override
			public void onSuccess(Element element) {
				// If ordering is switched off in the settings, the screen stays as it is and
				// shows no message.
				if(appSession.isAddOrder()){
					Intent intent = new Intent();
					intent.setClass(OpenTableActivity.this, AddOrderActivity.class);
					intent.putExtra("iType", 1);
					startActivity(intent);
					finish();
				}
			}
			
			@Override
			public void onError(boolean retry, Element element, IOException ex) {
				if (!retry) {
					toastHelper.showMessage(element.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}
}
