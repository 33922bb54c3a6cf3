/*
 * Lets the user pick a quantity, preparation methods from TCB_MO and at most one serve way from
 * TCB_ServeWay for one order item, then writes them back. When bookFlag is 0 it writes a regular
 * sold order through OrderModel and the TCB_SOLDItemDetails rows; when bookFlag is non-zero it
 * writes a reservation through BookedOrderDao and the Online_RVItemDetails rows. onCreate runs
 * initViews, initData and initListeners in that order. The checkbox listeners keep
 * selectedMethodIds and selectedServeWayIds current, and both adapters read those lists whenever a
 * row is bound. The complete button checks the count and, for a new item, creates the record. It
 * then stores the quantity and submits methods as type 2 and serve ways as type 3 before closing
 * the screen.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.booked.BookedOrderDao;
import cn.com.pelribex.canyin7.server.method.MethodBean;
import cn.com.pelribex.canyin7.utils.MarqueeText;

import java.util.ArrayList;

@Deprecated
public class Mob_Request extends TCSLActivity {
	private LinearLayout countLayout;
	private LinearLayout contentLayout;
	private LinearLayout methodLayout;
	private LinearLayout serveWayLayout;
	private Button returnButton;
	private Button completeButton;
	private Button methodTab;
	private Button serveWayTab;
	private Button clearMethodButton;
	private ListView methodList;
	private ListView serveWayList;
	private RadioButton spRadio;
	private RadioButton comRadio;
	private CheckBox fullCheck;
	private EditText methodEdit;
	private MarqueeText titleText;
	private EditText countEdit;
	/**
	 * Points either at the full method list or at the latest search result, because filterMethods
	 * replaces it on every keystroke in the search box.
	 */
	private MethodCheckboxAdapter methodAdapter;
	private OrderModel orderService;
	/**
	 * Unfiltered method list that stays open until finish. The complete handler reads names from
	 * it rather than from the filtered cursor, so a method chosen before a search is still saved
	 * after the search hides it.
	 */
	private Cursor allMethodCursor;
	/**
	 * Bound to both placeholders of the linked-method query in setupMethodList.
	 */
	private String itemId = null;
	/**
	 * The value "AddOrder" means a new item. Any other value means editing the item whose id comes
	 * in the SOLDID extra.
	 */
	private String orderType;
	/**
	 * Holds values compared against the _id column (cCode) of the method cursors. A row's checkbox
	 * shows as checked when its code is in this list.
	 */
	private ArrayList<String> selectedMethodIds;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.mob_request);
		initViews();
		initData();
		initListeners();
	}
	/**
	 * The back key, the return button and the complete button all end here. Each cursor is closed
	 * and set to null, and the database helper is closed before the activity finishes.
	 */
	public void finish() {
		if(allMethodCursor!=null){
			allMethodCursor.close();
			allMethodCursor = null;
		}
		if(linkedMethodCursor!=null){
		    linkedMethodCursor.close();
		    linkedMethodCursor = null;
		}
		if(filteredMethodCursor!=null){
		    filteredMethodCursor.close();
		    filteredMethodCursor = null;
		}
		if(serveWayCursor!=null){
		    serveWayCursor.close();
		    serveWayCursor=null;
		}
		dbHelper.close();
		super.finish();
	}
	/**
	 * Stops the marquee scrolling that fitTitle may have started.
	 */
	protected void onDestroy() {
		titleText.stopScroll();
		super.onDestroy();
	}
	/**
	 * On key-down of the back key the screen closes with the push-up transition; the event is
	 * still passed on to the superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_up_in,
                    R.anim.push_up_out);
		}
		return super.dispatchKeyEvent(event);
	}

	
	private DatabaseHelper dbHelper;
	private Cursor linkedMethodCursor;
	private MethodCheckboxAdapter linkedMethodAdapter;

	
	/**
	 * 1 is the method tab and 2 is the serve-way tab. It starts at 1, matching currentLayout being
	 * set to methodLayout in initData.
	 */
	private int currentTab = 1;
	private InputMethodManager inputMethodManager;
	private RelativeLayout searchLayout;
	private EditText searchEdit;
	
	private ImageView clearSearchButton;
	private View currentLayout;
	private Animation animation;
	/**
	 * 0 allows methods that carry a fee and shows the fee in their names. Any other value lists
	 * only iChgMode=0 methods, and the value 2 also locks the count field.
	 */
	private int setMealFlag;
	private Cursor filteredMethodCursor;
	private String selectedOrderId;
	private Cursor serveWayCursor;
	private ServeWayRadioAdapter serveWayAdapter;
	private ArrayList<String> selectedServeWayIds;
	private MethodCheckedListener methodListener;
	private ServeWayCheckedListener serveWayListener;
	
	/**
	 * 0 selects orderService and the sold-item tables; any other value selects bookedOrderService
	 * and the reservation tables. A non-zero value presumes an RvID extra, because
	 * bookedOrderService is created only when that extra is present.
	 */
	private int bookFlag = 0;
	private BookedOrderDao bookedOrderService;
	private String rvId = "";
	/**
	 * Needs the views from initViews. The Type extra must be non-null because equals is called on
	 * it. Existing selections load before the adapters are built, so rows bind with their checks
	 * already set.
	 */
	private void initData() {
		inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Chooses a numeric or a text keyboard for the search box, with the matching hint.
		if(appSession.isNumKeyBoard()){
			searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			searchEdit.setHint(R.string.MobAddSearchNum);
		}
		else{
			searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			searchEdit.setHint(R.string.MobAddSearch);
		}
		dbHelper = appSession.getDataDb(this);
		orderService = new OrderModel(this);
		bookFlag = getIntent().getIntExtra("book", 0);
		if(getIntent().getStringExtra("RvID")!=null){
			rvId = getIntent().getStringExtra("RvID");
			bookedOrderService = new BookedOrderDao(this,rvId);
		}
		currentLayout = methodLayout;
		orderType = getIntent().getStringExtra("Type");
		itemId = getIntent().getStringExtra("ItemID");
		setMealFlag = getIntent().getIntExtra("SetMealFlg", 0);
		// A new item starts with a count of 1. An edited item shows the count passed in the Count
		// extra.
		if(orderType.equals("AddOrder")){
			countEdit.setText("1");
			returnButton.setText(getResources().getString(R.string.AddOrder));
		}
		else{
			returnButton.setText(getResources().getString(R.string.OrderList));
			countEdit.setText(getIntent().getStringExtra("Count"));
			// With SetMealFlg 2, touch cannot focus the count field, so the passed count cannot be
			// edited by touch.
			if(getIntent().getIntExtra("SetMealFlg", 0)==2){
				countEdit.setFocusableInTouchMode(false);
			}
		}
		// Puts the caret after the prefilled count.
		countEdit.setSelection(countEdit.length());
		titleText.setText(getIntent().getStringExtra("ItemName"));
		selectedMethodIds = new ArrayList<String>();
		selectedServeWayIds = new ArrayList<String>();
		// Only an edited item has stored detail rows to preload, keyed by the SOLDID extra.
		if(!orderType.equals("AddOrder")){
			selectedOrderId = getIntent().getStringExtra("SOLDID");
			loadSelectedMethods(selectedOrderId);
			loadSelectedServeWay(selectedOrderId);
		}
		setupMethodList();
		setupServeWayList();
	}
	/**
	 * Reads the type 3 (serve way) detail rows for the item, from the table that bookFlag selects.
	 * Any query exception is swallowed, and the cursor is closed in finally either way.
	 */
	private void loadSelectedServeWay(String selectedOrderId) {
		String sql;
		if(bookFlag==0){
			sql = "Select cID from TCB_SOLDItemDetails Where cSOLDID= "+
					selectedOrderId+
					"  AND iType='3'";
		}else{
			sql = "Select cID from Online_RVItemDetails Where iRVItemID= "+
					selectedOrderId+
					"  AND iType='3'";
		}
	    Cursor cursor = dbHelper.query(sql, null);
	    try {
	        // Reads only the first row, because at most one serve way can be selected.
	        if(cursor.moveToNext()){
	        	selectedServeWayIds.add(cursor.getString(0));
	        }
	    } catch (Exception e) {
	           
	    }finally{
	        cursor.close();
	    }
	}
	/**
	 * cCode is aliased to _id because SimpleCursorAdapter needs an _id column. The cursor stays
	 * open for the adapter and for the complete handler, and finish closes it.
	 */
	private void setupServeWayList() {
		String[] from = new String[]{"cName"};
		int[] to = new int[]{R.id.tvName};
		serveWayCursor = dbHelper.query(
				"SELECT cCode as _id,cName FROM [TCB_ServeWay]",null);
		serveWayAdapter = new ServeWayRadioAdapter(this, 
				R.layout.mob_list_request_radiobutton, 
				serveWayCursor, from, to);
		serveWayList.setAdapter(serveWayAdapter);
		
	}

	/**
	 * The first query collects every type 2 (method) id, including the '0' row for free text. The
	 * second query reads the text of that '0' row into methodEdit.
	 */
	private void loadSelectedMethods(String selectedOrderId) {
		
		String sql1;
		String sql2;
		if(bookFlag==0){
			sql1 = "Select cID from TCB_SOLDItemDetails Where cSOLDID= "+
				selectedOrderId+
				"  AND iType='2'";
			sql2 = "Select cName from TCB_SOLDItemDetails Where cSOLDID= "+
				selectedOrderId+
				" AND cID='0' AND iType='2'";
		}
		else{
			sql1 = "Select cID from Online_RVItemDetails Where iRVItemID= "+
				selectedOrderId+
			"  AND iType='2'";
			sql2 = "Select cName from Online_RVItemDetails Where iRVItemID= "+
				selectedOrderId+
				" AND cID='0' AND iType='2'";
		}
        Cursor cursor = dbHelper.query(sql1, null);
        try {
            // Every stored method is kept, unlike the serve way, because several methods can be
            // chosen.
            while(cursor.moveToNext()){
            	selectedMethodIds.add(cursor.getString(0));
            }
        } catch (Exception e) {
            
        }finally{
            cursor.close();
        }
        Cursor cursor2=dbHelper.query(sql2, null);
        try {
			if(cursor2.moveToNext())
			{
				methodEdit.setText(cursor2.getString(0));
			}
		} catch (Exception e) {
			
		}finally{
			cursor2.close();
		}
        // The clear button is shown here by hand. initListeners has not yet attached methodEdit's
        // TextWatcher, so the setText above did not toggle it.
        if(methodEdit.getText().toString().length()>0)
        {
        	showClearButton();
        }
	}
	
	
	/**
	 * The filter goes straight after the last WHERE condition and before "order by", so it must
	 * start with " and " and end with a space. For keyword ab the search watcher passes " and
	 * (cKeyWD like '%ab%' or cName like '%ab%' or cCode like '%ab%' ) ". An empty keyword passes "
	 * and 1 =1 ". A new methodAdapter is built, so the caller must set it on the list again.
	 */
	private void filterMethods(String filter) {
        String[] from = new String[]{
        		"cName"
        	};
        int[] to = new int[]{
        		R.id.tvName
        	};
    	String sql;
        if(setMealFlag==0){
        	//非子项套餐特有属性可点单
        	sql = "select cMOID,iChgMode,(case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）' else cName end) AS cName,cCode as _id"
  			      + " from TCB_MO where iItemMMFlg=0 "+filter+"order by cCode";
        }
        else
        {
            sql = "select cMOID,iChgMode,cName,cCode as _id"
  			      + " from TCB_MO where iItemMMFlg=0 and  iChgMode=0"+filter+"order by cCode";
        }
        //普通做法列表
        if(filteredMethodCursor!=null && !filteredMethodCursor.isClosed()){
        	filteredMethodCursor.close();
        }
    	filteredMethodCursor = dbHelper.query(sql, null);
    	methodAdapter = new MethodCheckboxAdapter(
    			this, 
    			R.layout.mob_list_request_checkbox, 
    			filteredMethodCursor, from, to);
	}
	
	/**
	 * Builds two method lists: all general methods (iItemMMFlg=0), and the methods linked to this
	 * item. Linked methods are the child methods whose cParentID is itemId, together with the
	 * methods that TCC_CfgStore type 20 rows map to itemId. UNION drops rows that appear in both.
	 */
	private void setupMethodList() {
		
        String[] from = new String[]{
    		"cName"
    	};
        int[] to = new int[]{
    		R.id.tvName
    	};
        String sql;
        //非子项套餐特有属性可点单
        if(setMealFlag==0){
        	sql = "select cMOID,iChgMode,(case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）' else cName end) AS cName,cCode as _id"
  			      + " from TCB_MO where iItemMMFlg=0 order by cCode";
        }
        else
        {
            sql = "select cMOID,iChgMode,cName,cCode as _id"
  			      + " from TCB_MO where iItemMMFlg=0 and iChgMode=0 order by cCode";
        }
        //普通做法列表
    	allMethodCursor = dbHelper.query(sql,null);
    	methodAdapter = new MethodCheckboxAdapter(
    			this, 
    			R.layout.mob_list_request_checkbox, 
    			allMethodCursor, from, to);
    	
    	//关联做法列表
    	String sql2;
    	if(setMealFlag==0 ){
    		sql2 = "select cMOID,iChgMode,(case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'"
    			      +"else cName end) AS cName,cCode as _id from TCB_MO where iItemMMFlg=1 "
    			      + "  AND cParentID=?"
    				  + "UNION SELECT cMOID,iChgMode, (case when iChgMode=1 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'"
    			      +"else cName end) AS cName,cCode as _id FROM TCB_MO MO WHERE MO.cMOID in "
    			      +"(SELECT cCol2 FROM TCC_CfgStore WHERE iType = 20  AND cCol1 = ? )";
    	}
    	else
    	{
            sql2 = "select cMOID,iChgMode,cName,cCode as _id from TCB_MO where iItemMMFlg=1 "+
            		" and iChgMode=0 AND cParentID=?"+
                    "UNION SELECT cMOID,iChgMode,cName,cCode as _id FROM TCB_MO MO WHERE iChgMode=0 and MO.cMOID in "+
                    "(SELECT cCol2 FROM TCC_CfgStore WHERE iType = 20  AND cCol1 = ? )";    		
    	}
    	linkedMethodCursor = dbHelper.query(sql2, new String[]{itemId,itemId});
    	linkedMethodAdapter = new MethodCheckboxAdapter(
    			this, 
    			R.layout.mob_list_request_checkbox, 
    			linkedMethodCursor, from, to);
    	// If the item has linked methods, they are shown first with the search box hidden.
    	// Otherwise the full, searchable list is shown.
    	if(linkedMethodCursor.getCount()>0){
    		methodList.setAdapter(linkedMethodAdapter);
    		spRadio.setChecked(true);
    		comRadio.setChecked(false);
    		searchLayout.setVisibility(LinearLayout.GONE);
    	}
    	else{
    		methodList.setAdapter(methodAdapter);
    		spRadio.setChecked(false);
    		comRadio.setChecked(true);
    		searchLayout.setVisibility(LinearLayout.VISIBLE);
    	}
	}
	/**
	 * The title is measured after the window gains focus, because before layout the view's width
	 * is not yet known.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        fitTitle(titleText, titleText.getText().toString());
	}
	/**
	 * Example: text that measures 300 px in a view 240 px wide starts scrolling, while text of 200
	 * px is centred instead. The cast presumes a MarqueeText, and titleText is the only view
	 * passed in.
	 */
	private void fitTitle(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        int textWidth = (int) paint.measureText(text);
        if(textWidth > textView.getWidth()) {
            ((MarqueeText)textView).startScroll();
        }
        else{
        	textView.setGravity(Gravity.CENTER);;
        }
	}
	/**
	 * Must run before initData and initListeners, which both use these views.
	 */
	private void initViews() {
        methodList = (ListView) this.findViewById(R.id.lvMethod);
		returnButton = (Button) this.findViewById(R.id.btnReturn);
		completeButton = (Button) this.findViewById(R.id.btnComplete);
		methodTab = (Button) this.findViewById(R.id.btn_method);
		serveWayTab = (Button) this.findViewById(R.id.btn_serveway);
		clearMethodButton = (Button) this.findViewById(R.id.btn_del_method);
		titleText = (MarqueeText) this.findViewById(R.id.tvTitle);
		countEdit = (EditText) this.findViewById(R.id.edtCount);
		countLayout = (LinearLayout) this.findViewById(R.id.llCount);
		contentLayout = (LinearLayout) this.findViewById(R.id.llAllRequest);
		methodLayout = (LinearLayout) this.findViewById(R.id.llMethod);
		serveWayLayout = (LinearLayout) this.findViewById(R.id.llServeWay);
		serveWayList = (ListView) this.findViewById(R.id.lvServeWay);
		spRadio = (RadioButton) this.findViewById(R.id.radBtnSp);
		comRadio = (RadioButton) this.findViewById(R.id.radBtnCom);
		fullCheck = (CheckBox) this.findViewById(R.id.chkFull);
		methodEdit = (EditText) this.findViewById(R.id.edt_method);
		
		searchLayout = (RelativeLayout)this.findViewById(R.id.rl_search_base);
		searchEdit = (EditText)this.findViewById(R.id.edtSearch);
		clearSearchButton = (ImageView)this.findViewById(R.id.imgDel);
	}
	private void initListeners() {
		methodListener = new MethodCheckedListener();
		serveWayListener = new ServeWayCheckedListener();
		clearMethodButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				methodEdit.setText("");
				hideClearButton();
			}
			
		});
		// Shows the clear button whenever the free-text method field has text and hides it when
		// the field is empty.
		methodEdit.addTextChangedListener(new TextWatcher(){

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()==0){
					hideClearButton();
				}
				else{
					showClearButton();
				}
			}
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		// Touching the list hides the keyboard. Returning false leaves the touch to the list, so
		// it still scrolls and its rows can be tapped.
		methodList.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				}
				return false;
			}
		});
		clearSearchButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				searchEdit.setText("");
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
			
		});
        // Each change to the search text requeries the general method list and sets the new
        // adapter. Check marks survive because they are rebuilt from selectedMethodIds.
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before the change, captured in beforeTextChanged.
            private CharSequence text;
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                    text = s ;
            }
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                String cKeyWD = searchEdit.getText().toString();
                // quotes are doubled so the keyword stays inside the SQL literal
                String escapedKeyWD = cKeyWD.replace("'", "''");
                String sqlWhere;
                if(cKeyWD.compareTo("")!=0) {
                    sqlWhere = " (cKeyWD like " + "'%" + escapedKeyWD + "%' or cName like '%" + escapedKeyWD + "%' or cCode like '%" + escapedKeyWD + "%' )";
                }
                else {
                    sqlWhere = "1 =1";
                }
                filterMethods(String.format(" and %s ", sqlWhere));
                methodList.setAdapter(methodAdapter);
            }
            public void afterTextChanged(Editable s) {	
                // The clear-search icon is shown only while there is search text.
                if (0 == s.length()) {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                }
                else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
                
                // Uses the text from before the change: if it was longer than 20 characters, the
                // caret moves to the end. For example, typing a 22nd character after 21 puts the
                // caret at position 22.
                if(text.length()>20)
                {
                    searchEdit.setSelection(searchEdit.getText().toString().length());                
                }
            }
        });
		// Closes without calling setResult, so the caller gets the default cancelled result and
		// nothing is written.
		returnButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				finish();
				overridePendingTransition(R.anim.push_up_in,
	                    R.anim.push_up_out);
			}
		});
		// Each early return leaves the screen open for correction.
		completeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				animation = AnimationUtils.loadAnimation(Mob_Request.this, R.anim.shake_x);
				Double count = 0.0;
				try{
					// Empty or non-numeric text throws, and the count row shakes. Decimal text
					// such as "2.5" parses and is accepted.
					count = Double.valueOf(countEdit.getText().toString().trim());
				}
				catch(Exception e){
					countLayout.startAnimation(animation);
					return;
				}
				
				
				// The boxed Double is unboxed for this check, so "0" and "0.0" both shake.
				// Negative counts are not rejected.
				if(count==0){
					countLayout.startAnimation(animation);
					return;
				}
				if(orderType.equals("AddOrder")){
					// For a new item, addItem runs first, on the tables that bookFlag selects, and
					// its return value becomes selectedOrderId. updateCount and both saveDetails
					// calls write against that id.
					Mob_Request.this.selectedOrderId = String.valueOf((bookFlag == 0 ? orderService : bookedOrderService).addRecord(itemId, getIntent().getStringExtra("id"), getIntent().getStringExtra("price"), getIntent().getStringExtra("sizeName")));
				}
				// Integer.valueOf throws if selectedOrderId is not an integer string. The toast
				// then shows and nothing more is written.
				try{
				    if(bookFlag==0){
				        orderService.updateQty(Integer.valueOf(Mob_Request.this.selectedOrderId),count);	
				    }
				    else{
				    	//预订单
				    	bookedOrderService.updateQty(Integer.valueOf(Mob_Request.this.selectedOrderId), count);
				    }
				}
				catch(Exception e){
					Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
					return;
				}
				// methodIds and methodNames are parallel lists. General methods come first in
				// cCode order, then linked methods not already added, then free text, if any,
				// under id "0".
				ArrayList<String> methodIds = new ArrayList<String>();
				ArrayList<String> methodNames = new ArrayList<String>();
				for(int i = 0;i<allMethodCursor.getCount();i++){
					allMethodCursor.moveToPosition(i);
					// Checks the full list, not the visible one, so a selection hidden by a search
					// is still saved.
					if(selectedMethodIds.contains(allMethodCursor.getString(allMethodCursor.getColumnIndex("_id")))){
						methodIds.add(allMethodCursor.getString(allMethodCursor.getColumnIndex("_id")));
						methodNames.add(allMethodCursor.getString(allMethodCursor.getColumnIndex("cName")));
					}
				}
				for(int i = 0;i<linkedMethodCursor.getCount();i++){
					linkedMethodCursor.moveToPosition(i);
					// The second condition skips methods already taken from the general list, so
					// each id is submitted at most once.
					if(selectedMethodIds.contains(linkedMethodCursor.getString(linkedMethodCursor.getColumnIndex("_id")))&&!methodIds.contains(linkedMethodCursor.getString(linkedMethodCursor.getColumnIndex("_id")))){
						methodIds.add(linkedMethodCursor.getString(linkedMethodCursor.getColumnIndex("_id")));
						methodNames.add(linkedMethodCursor.getString(linkedMethodCursor.getColumnIndex("cName")));
					}
				}
				// Free text is stored under id "0", the same id loadSelectedMethods reads back
				// into methodEdit.
				if(methodEdit.getText().toString().trim().length()>0){
					methodIds.add("0");
					methodNames.add(methodEdit.getText().toString());
				}
			    if(bookFlag==0){
			        // Type 2 marks method rows. The count goes as its raw text, not the parsed
			        // number.
			        orderService.submitItems(Mob_Request.this.selectedOrderId, methods(methodIds, methodNames), 2, fullCheck.isChecked(), countEdit.getText().toString());
			    }
			    else{
			        bookedOrderService.submitItems(Mob_Request.this.selectedOrderId, methods(methodIds, methodNames), 2, fullCheck.isChecked(), countEdit.getText().toString());
			    }
				
				// Serve ways are matched by code and submitted as type 3. The list is empty if
				// none is chosen.
				ArrayList<String> serveWayIds = new ArrayList<String>();
				ArrayList<String> serveWayNames = new ArrayList<String>();
				for(int i = 0;i<serveWayCursor.getCount();i++){
					serveWayCursor.moveToPosition(i);
					if(selectedServeWayIds.contains(serveWayCursor.getString(serveWayCursor.getColumnIndex("_id")))){
						serveWayIds.add(serveWayCursor.getString(serveWayCursor.getColumnIndex("_id")));
						serveWayNames.add(serveWayCursor.getString(serveWayCursor.getColumnIndex("cName")));
					}
				}
                if(bookFlag==0){
                    orderService.submitItems(Mob_Request.this.selectedOrderId, methods(serveWayIds, serveWayNames), 3, fullCheck.isChecked(), countEdit.getText().toString());
                }
                else{
                    bookedOrderService.submitItems(Mob_Request.this.selectedOrderId, methods(serveWayIds, serveWayNames), 3, fullCheck.isChecked(), countEdit.getText().toString());
                }
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_up_in,
	                    R.anim.push_up_out);
			}
		});
		// Switches to the linked-method list and hides the search box. It works even when that
		// list is empty.
		spRadio.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				methodList.setAdapter(linkedMethodAdapter);
				spRadio.setChecked(true);
				comRadio.setChecked(false);
				searchLayout.setVisibility(LinearLayout.GONE);
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
			
		});
        // Shows methodAdapter, which after a search is the filtered list and not the full one.
        comRadio.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				methodList.setAdapter(methodAdapter);
				spRadio.setChecked(false);
				comRadio.setChecked(true);
				searchLayout.setVisibility(LinearLayout.VISIBLE);
			}
			
		});
		
		// Highlights the method tab, dims the other and switches the content to the method list.
		methodTab.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				methodTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active));
				methodTab.setTextColor(getResources().getColor(R.color.orange_ff6622));
				serveWayTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
				serveWayTab.setTextColor(getResources().getColor(R.color.gray_7e7e7e));
				switchTab(1);
			}
			
		});
		serveWayTab.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				serveWayTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active));
				serveWayTab.setTextColor(getResources().getColor(R.color.orange_ff6622));
				methodTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
				methodTab.setTextColor(getResources().getColor(R.color.gray_7e7e7e));
				switchTab(2);
			}
			
		});
	}
	protected void hideClearButton() {
		clearMethodButton.setVisibility(View.GONE);
	}
	protected void showClearButton(){
		clearMethodButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Tapping the current tab does nothing but store the same value. From tab 1, choosing tab 2
	 * slides in from the right because 2 > 1. Choosing tab 1 always slides in from the left.
	 * currentTab is updated after the switch, including in the default case.
	 */
	private void switchTab(int i) {
		switch (i) {
		case 1:
			if(currentTab==1)
				break;
			else{
				currentLayout.setVisibility(LinearLayout.GONE);
				currentLayout = methodLayout;
				currentLayout.setVisibility(LinearLayout.VISIBLE);
				slideFromLeft();
				break;
			}
		case 2:
		    if(currentTab==2)
		        break;
		    else{
		        currentLayout.setVisibility(LinearLayout.GONE);
		        currentLayout = serveWayLayout;
		        currentLayout.setVisibility(LinearLayout.VISIBLE);
		        if(i>currentTab){
		            slideFromRight();
		        }
		        else{
		            slideFromLeft();
		        }
		        break;
		    }
		default:
			break;
		}
		currentTab=i;
	}
	/**
	 * Moves contentLayout from one parent width to the right back to its place in 150 ms.
	 * Fill-after keeps the end position.
	 */
	private void slideFromRight() {
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,1, Animation.RELATIVE_TO_PARENT,0.0f, 
				Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f);
		animation.setDuration(150);
		animation.setFillAfter(true);
		contentLayout.startAnimation(animation);
	}
	/**
	 * Same as slideFromRight, but the layout starts one parent width to the left.
	 */
	private void slideFromLeft(){
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,-1, Animation.RELATIVE_TO_PARENT,0.0f, 
				Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f);
		animation.setDuration(150);
		animation.setFillAfter(true);
		contentLayout.startAnimation(animation);
	}
	/**
	 * The check state is rebuilt from selectedMethodIds each time a row binds, because recycled
	 * rows still carry the previous row's state.
	 */
	public class MethodCheckboxAdapter extends SimpleCursorAdapter{
		private LayoutInflater inflater;
		public MethodCheckboxAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = LayoutInflater.from(context);
		}
		public void bindView(View view, final Context context, Cursor cursor) {
			LinearLayout layout;
			if(view == null){
				layout = (LinearLayout)inflater.inflate(R.layout.mob_list_request_checkbox, null);
			}
			else{
				layout = (LinearLayout)view;
			}
			TextView tvCode = (TextView)layout.findViewById(R.id.tvCode);
			TextView tvName = (TextView)layout.findViewById(R.id.tvName);
			CheckBox chkRequest = (CheckBox)layout.findViewById(R.id.chkRequest);
			tvName.setText(cursor.getString(cursor.getColumnIndex("cName")));
			// tvCode is set before setChecked. A recycled row still has the shared listener
			// attached, so setChecked may fire it; the listener then reads the new code with a
			// state that already matches the list, and nothing changes.
			tvCode.setText(cursor.getString(cursor.getColumnIndex("_id")));
			chkRequest.setChecked(selectedMethodIds.contains(cursor.getString(cursor.getColumnIndex("_id"))));
			chkRequest.setOnCheckedChangeListener(methodListener);
		}
	}
	/**
	 * Keeps selectedMethodIds free of duplicates. It finds the row's code in tvCode, which
	 * presumes the checkbox's direct parent is the RelativeLayout holding tvCode.
	 */
	private class MethodCheckedListener implements OnCheckedChangeListener{
		public void onCheckedChanged(CompoundButton button,
				boolean isChecked) {
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				String code = ((TextView)((RelativeLayout)button.getParent()).findViewById(R.id.tvCode)).getText().toString();
				if(isChecked){
					if(!selectedMethodIds.contains(code)){
						selectedMethodIds.add(code);
					}
				}
				else{
					if(selectedMethodIds.contains(code)){
						selectedMethodIds.remove(code);
					}
				}
			
		}
		
	}
	/**
	 * Keeps the serve way single-choice. Checking one row clears the list and adds only that code,
	 * then rebinds the rows so the others show unchecked. Unchecking removes the code.
	 */
	private class ServeWayCheckedListener implements OnCheckedChangeListener{

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String code = ((TextView)((RelativeLayout)buttonView.getParent()).findViewById(R.id.tvCode)).getText().toString();
			if(isChecked){
				// Removing the list's own elements from itself empties it.
				selectedServeWayIds.removeAll(selectedServeWayIds);
				selectedServeWayIds.add(code);
				serveWayAdapter.notifyDataSetChanged();
			}
			else{
				if(!selectedServeWayIds.isEmpty()&&selectedServeWayIds.contains(code)){
					selectedServeWayIds.remove(code);
				}
			}
		}
		
	}
	/**
	 * Works like MethodCheckboxAdapter, but reads selectedServeWayIds and uses the radRequest
	 * checkbox and the serve-way listener.
	 */
	public class ServeWayRadioAdapter extends SimpleCursorAdapter {
		
		private LayoutInflater inflater;

		public ServeWayRadioAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = LayoutInflater.from(context);
		}

		public void bindView(View view, final Context context, Cursor cursor) {
			LinearLayout layout;
			if(view == null){
				layout = (LinearLayout)inflater.inflate(R.layout.mob_list_request_radiobutton, null);
			}
			else{
				layout = (LinearLayout)view;
			}
			TextView tvCode = (TextView)layout.findViewById(R.id.tvCode);
			TextView tvName = (TextView)layout.findViewById(R.id.tvName);
			CheckBox radRequest = (CheckBox)layout.findViewById(R.id.radRequest);
			tvName.setText(cursor.getString(cursor.getColumnIndex("cName")));
			tvCode.setText(cursor.getString(cursor.getColumnIndex("_id")));
			radRequest.setChecked(selectedServeWayIds.contains(cursor.getString(cursor.getColumnIndex("_id"))));
			radRequest.setOnCheckedChangeListener(serveWayListener);
		}
		
	}
	/** The chosen ids and names as the records the order stores take them. */
	private static java.util.List<MethodBean> methods(ArrayList<String> ids, ArrayList<String> names) {
		// Pairs ids[i] with names[i], so names must have at least as many entries as ids. Empty
		// input gives an empty list.
		java.util.List<MethodBean> list = new ArrayList<MethodBean>();
		for (int i = 0; i < ids.size(); i++) {
			MethodBean bean = new MethodBean();
			bean.setId(ids.get(i));
			bean.setName(names.get(i));
			list.add(bean);
		}
		return list;
	}
}
