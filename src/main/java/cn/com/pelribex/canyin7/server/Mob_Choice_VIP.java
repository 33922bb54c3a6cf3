/*
 * Lets the user search for a member and returns the chosen one. The search button sends the
 * trimmed text as a CustomerQueryRequest. On success the reply element is turned into an XML
 * string, parsed again into one map per CustomerList child, and shown through VipListAdapter.
 * Tapping a row puts VIPID and VIPName into the result with RESULT_OK and finishes. The back
 * button and the back key finish without a result, so the caller treats that as cancelled.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.CustomerQueryRequest;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 选择VIP页
 */
public class Mob_Choice_VIP extends TCSLActivity {
	
    private Button backButton, searchButton;
    private EditText searchEdit;
    private ImageView clearImage;
    private ListView vipListView;
	
    private VipListAdapter vipAdapter;
    /**
     * vipItems is rebuilt from scratch on every successful search, together with a new adapter, so
     * older results are dropped.
     */
    private ArrayList<HashMap<String, Object>> vipItems;
    
    /**
     * Holds the last successful reply as text. onSuccess writes it and fillVipItems reads it, so
     * loadVipList must run after that write.
     */
    private String customerListXml;
	
    private ConfirmDialog tipHelper;

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.mob_choice_vip);
		
        bindViews();
        bindListeners();
		
        // tipHelper is created after the listeners are bound. That works because it is only used
        // inside click and error callbacks, which run later.
        tipHelper = new ConfirmDialog(this);
    }
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Finishes without setResult, so the opener sees a cancelled result and clears its member
        // selection.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // The back button is the view with id btnOpenTable in this layout.
        backButton = (Button) findViewById(R.id.btnOpenTable);
        searchButton = (Button) findViewById(R.id.btnSearch);
        searchEdit = (EditText) findViewById(R.id.edtSearch);
        clearImage = (ImageView) findViewById(R.id.imgDel);
        vipListView = (ListView) findViewById(R.id.lvVIP);
    }
	
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
		
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so blank input shows the search tip, and
                // the request also receives the trimmed text.
                if (searchEdit.getText().toString().trim().compareTo("")==0){
                    tipHelper.showMessage(getResources().getString(R.string.SearchConditionTip));
                } else {
                    searchCustomers();
                }
            }
        });
		
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideClearButton();
                searchEdit.setText(""); 	
            }
        });
		
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}
			
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field holds text. INVISIBLE keeps its space
                // in the layout.
                if (s.length() == 0) {
                    hideClearButton();
                }else {
                    showClearButton();
                }
            }			
        });
		
        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
                // The row's data comes from the holder stored in the view tag, which getView
                // fills. The adapter's getItem gives nothing.
                VipViewHolder holder = (VipViewHolder)view.getTag();
			
                // The Intent that started this activity is reused as the result Intent, with the
                // choice added as extras.
                Intent intent =Mob_Choice_VIP.this.getIntent();
                Bundle bundle = new Bundle();
                // These keys must match the ones Mob_Booked_OpenTable reads in onActivityResult.
                bundle.putString("VIPID", holder.vipId);
                bundle.putString("VIPName", holder.nameText.getText().toString().trim());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);                
			
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);			
            }
        });		
		
    }
	
    protected void showClearButton() {
        clearImage.setVisibility(View.VISIBLE);	
    }
	
    protected void hideClearButton() {
        clearImage.setVisibility(View.INVISIBLE);
    }	
	
    /**
     * Caches a row view's three text views and the id of the member that row view is showing now.
     */
    public final class VipViewHolder{
        public TextView nameText, sexText, mobileText;	
        public String vipId;
    }	
	
    public class VipListAdapter extends BaseAdapter{	
        private LayoutInflater inflater;
        /**
         * Keeps a reference to the list passed in rather than a copy, so count and rows follow
         * that list.
         */
        private ArrayList<HashMap<String, Object>> items;
        public VipListAdapter(Context context, ArrayList<HashMap<String, Object>> data){
            inflater = LayoutInflater.from(context);
            this.items = data;
        }
		
        @Override
        public int getCount(){
            return items.size();
        }

        @Override
        public Object getItem(int position){
            return null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            VipViewHolder holder;
            // A row view is inflated only when none is offered for reuse, and its holder is stored
            // in the tag. Every call rebinds all fields, including vipId, so a reused view never
            // keeps an older row's id.
            if (convertView ==null){
                holder = new VipViewHolder();
                convertView =inflater.inflate(R.layout.mob_list_choice_vip, null);				
                holder.nameText = (TextView)convertView.findViewById(R.id.tvVIPName);
                holder.sexText = (TextView)convertView.findViewById(R.id.tvVIPSex);
                holder.mobileText = (TextView)convertView.findViewById(R.id.tvVIPMobile);
				
                convertView.setTag(holder);	
            }else{			
                holder = (VipViewHolder)convertView.getTag();
            }

            // The map values are attribute strings put there by fillVipItems, so these casts match
            // what is stored.
            holder.vipId = (String)items.get(position).get("ID");
            holder.nameText.setText((String)items.get(position).get("Name"));
            holder.sexText.setText((String)items.get(position).get("Sex"));
            holder.mobileText.setText((String)items.get(position).get("Mobile"));
			
            return convertView;
        }
    }
	
	
    private void loadVipList() {
        vipItems = new ArrayList<HashMap<String, Object>>();
        fillVipItems(vipItems);
		
        vipAdapter = new VipListAdapter(this, vipItems);
        vipListView.setAdapter(vipAdapter);	
    }
	
    private void fillVipItems(ArrayList<HashMap<String, Object>> items) {
        // Expects the root to contain a CustomerList element whose child nodes are all Elements.
        // For example, a child with ID="7" and Name="A" becomes a map with ID 7, Name A, and Sex
        // and Mobile as "", because DOM returns "" for a missing attribute.
        Document doc = XmlUtils.parse(customerListXml);
        Element documentElement = doc.getDocumentElement();
        NodeList customerList = documentElement.getElementsByTagName("CustomerList").item(0).getChildNodes();
		
        for (int i = 0; i < customerList.getLength(); i++) {
            Element entries = (Element)customerList.item(i);
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("ID", entries.getAttribute("ID"));
            item.put("Name", entries.getAttribute("Name"));
            item.put("Sex", entries.getAttribute("Sex"));
            item.put("Mobile", entries.getAttribute("Mobile"));
            items.add(item);
        }
    }

    protected void searchCustomers() {

        // 申请的参数
        CustomerQueryRequest request = new CustomerQueryRequest(searchEdit.getText().toString().trim());

        // 发送网络请求
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(Mob_Choice_VIP.this,  new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element element) {
                // The reply element is stored as text, and loadVipList parses that text again to
                // build the rows.
                customerListXml = XmlUtils.toXmlString(element);
                loadVipList();
            }

            @Override
            public void onError(boolean retry, Element bodyElement, IOException e) {
                // An error message is shown only when retry is false, using the first Msg element
                // of the reply body.
                if (!retry) {
                    tipHelper.showMessage(bodyElement.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });

    }
}
