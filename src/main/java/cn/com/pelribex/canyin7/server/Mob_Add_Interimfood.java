/*
 * Lets the user create a temporary dish from a name, price, unit and a class picked in a slide-in
 * list, sends it to the server, and then refreshes the local temporary dishes. Tapping the class
 * field opens classPanel, whose list is a cursor over TCB_ItemClass. CheckChangeListener keeps one
 * chosen class in selectedCode and selectedName, and the confirm button copies the name into the
 * field. The complete button checks the four fields and calls submitItem. After the user dismisses
 * the success message, syncMenu fetches the menu, deletes every TCB_Item row with iTempItemFlg=1,
 * and importItems inserts the returned items; finish closes the cursor and database.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.net.ServiceClient.ResponseListener;
import cn.com.pelribex.canyin7.request.MenuRequest;
import cn.com.pelribex.canyin7.request.NewTempItemRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.MarqueeText;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 添加临时菜品
 */
public class Mob_Add_Interimfood extends TCSLActivity {
	private MarqueeText titleView;
	private Button backButton;
	private Button completeButton;
	private EditText nameEdit;
	private EditText priceEdit;
	private EditText uniteEdit;
	private EditText classEdit;
	private LinearLayout nameLayout,priceLayout,uniteLayout,classLayout;
	private ConfirmDialog toaster;
	private SingleButtonDialog msgDialog;
	private Animation anim;
	private Button classReturnButton;
	private Button classConfirmButton;
	private LinearLayout classPanel;
	private ListView classList;
	private Cursor cursor;
	private ClassAdapter classAdapter;
	private CheckChangeListener checkListener;
	private DatabaseHelper db;
	private String xmlData;
	/**
	 * The complete button sets this to 1 before each submit. The success dialog's button moves it
	 * to 2 as it starts syncMenu, so a second click on the same dialog does not sync again.
	 */
	private int submitState;//1: 已提交新菜品, 2: 提示确认后同步菜品
	private Handler handler=new Handler();
	/**
	 * Holds the code of the class ticked in the list, which submitItem sends as cItemClasID. An
	 * empty value means nothing is selected, and the confirm button checks for that. selectedName
	 * holds the matching name shown in classEdit.
	 */
	private String selectedCode;
	private String selectedName;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_add_interimfood);
		bindViews();
		initData();
		bindListeners();
	}
	@Override
	protected void onDestroy() 
	{
		titleView.stopScroll();
		super.onDestroy();
	}
	private void bindViews() {
		backButton=(Button)findViewById(R.id.btnServerMain);
		completeButton=(Button)findViewById(R.id.btnComplete);
		titleView=(MarqueeText)findViewById(R.id.tvTitle);
		nameEdit=(EditText)findViewById(R.id.edtName);
		priceEdit=(EditText)findViewById(R.id.edtPrice);
		uniteEdit=(EditText)findViewById(R.id.edtUnite);
		classEdit=(EditText)findViewById(R.id.edtClass);
		nameLayout=(LinearLayout)findViewById(R.id.llName);
		priceLayout=(LinearLayout)findViewById(R.id.llPrice);
		uniteLayout=(LinearLayout)findViewById(R.id.llUnite);
		classLayout=(LinearLayout)findViewById(R.id.llClass);
		classReturnButton=(Button)findViewById(R.id.btnItemClassReturn);
		classConfirmButton=(Button)findViewById(R.id.btnItemClassComplete);
		classPanel=(LinearLayout)findViewById(R.id.llItemClass);
		classList=(ListView)findViewById(R.id.lvItemClass);
		
	}

	private void initData() 
	{
		toaster=new ConfirmDialog(this);
		msgDialog=new SingleButtonDialog(this);
		titleView.setText(getResources().getString(R.string.ServerMainTitile)+" "+appSession.getTableName());
		db=appSession.getDataDb(this);
		selectedCode="";
		selectedName="";
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measured here rather than in onCreate because the view only has its real width after
		// layout; before that getWidth returns 0.
		fitMarquee(titleView, titleView.getText().toString());
	}
	/**
	 * Compares the text's pixel width, measured with the view's Paint, against the view width.
	 * Wider text starts the marquee scroll; otherwise the text is centred. The cast assumes tv is
	 * a MarqueeText.
	 */
	private void fitMarquee(TextView tv,String text){
		
		int widthOfText=(int) tv.getPaint().measureText(text);
		int widthOfView=tv.getWidth();
		 
		if(widthOfText>widthOfView){
			((MarqueeText)tv).startScroll();
		}else{
			tv.setGravity(Gravity.CENTER);
		}
		
	}		
	
	private void bindListeners() 
	{
		checkListener=new CheckChangeListener();
		// An empty click listener makes the panel clickable, so taps on its blank areas are
		// consumed instead of reaching the form beneath it.
		classPanel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) {}
		});
		backButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		completeButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(RepeatCallGuard.isRepeatedCall(1000))return;
				// Checking stops at the first empty trimmed field, in the order name, price, unit,
				// class, and shakes only that field's row. For example, with price and unit both
				// empty, only priceLayout shakes.
				anim = AnimationUtils.loadAnimation(Mob_Add_Interimfood.this, R.anim.shake_x);
				if (nameEdit.getText().toString().trim().equals(""))
				{
					nameLayout.startAnimation(anim);
				}
 
				else if (priceEdit.getText().toString().trim().equals(""))
				{
					priceLayout.startAnimation(anim);
				} 
			 
				else if (uniteEdit.getText().toString().trim().equals(""))
				{
					uniteLayout.startAnimation(anim);
				} 
			 
				else if (classEdit.getText().toString().trim().equals(""))
				{
					classLayout.startAnimation(anim);
				} 
			 	
				else 
				{
					submitState=1;
					// Arguments follow submitItem's order: name, unit, price, class code. The
					// class field holds only the display name, so the code comes from
					// selectedCode.
					submitItem(nameEdit.getText().toString().trim(),uniteEdit.getText().toString().trim(),priceEdit.getText().toString().trim(),selectedCode);
				}	
			}
		});
		classEdit.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				classPanel.setVisibility(View.VISIBLE);
				slideIn(classPanel);
				loadClassList();
			}
		});
		classReturnButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				slideOut(classPanel);
				classPanel.setVisibility(View.GONE);
			}
		});
		classConfirmButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Nothing happens until a class is ticked, and the panel stays open.
				if(!selectedCode.equals(""))
				{
					classEdit.setText(selectedName);
					slideOut(classPanel);
					classPanel.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Loads the classes whose parent ID belongs to a level-1 class, ordered by code. cCode is
	 * aliased to _id because CursorAdapter requires an _id column. The cursor is kept in the field
	 * so finish can close it.
	 */
	protected void loadClassList() 
	{
		String[] from={"cName"};
		int[] to={R.id.tvName};
		String sql="select cCode as _id,cName from TCB_ItemClass "+" where cPItemClasID in(select cPItemClasID from TCB_ItemClass where iLevel=1) order by cCode";
		
		cursor = db.query(sql, null);
		classAdapter=new ClassAdapter(this, R.layout.mob_list_request_checkbox, cursor, from, to);
		classList.setAdapter(classAdapter);
	}
	/**
	 * Fills the name and code TextViews before the check box, so CheckChangeListener, which reads
	 * them from the row, sees this row's values. A row is checked only when its code equals
	 * selectedCode, which keeps the list single-choice after each refresh.
	 */
	public class ClassAdapter extends SimpleCursorAdapter
	{
		private LayoutInflater inflater;
		@SuppressWarnings("deprecation")
		public ClassAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) 
		{
			super(context, layout, c, from, to);
			inflater=LayoutInflater.from(context);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			LinearLayout layout;
			if (view == null) {
				layout = (LinearLayout)inflater.inflate(R.layout.mob_list_request_checkbox, null);
			} else {
				layout = (LinearLayout) view;
			}
			TextView code = (TextView)layout.findViewById(R.id.tvCode);
			TextView name = (TextView)layout.findViewById(R.id.tvName);
			CheckBox checkBox = (CheckBox)layout.findViewById(R.id.chkRequest);
			name.setText(cursor.getString(cursor.getColumnIndex("cName")));
			code.setText(cursor.getString(cursor.getColumnIndex("_id")));
			checkBox.setChecked(selectedCode.equals(cursor.getString(cursor.getColumnIndex("_id")))?true:false);
			checkBox.setOnCheckedChangeListener(checkListener);
		}
		
	}
	/**
	 * Slides the view in from one parent width to the left into its place over 150 ms. slideOut
	 * moves it from its place one parent width to the right.
	 */
	private void slideIn(View view)
	{
		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				  Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(150);
		view.startAnimation(anim);
	}
	private void slideOut(View view) 
	{
		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				  Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(150);
		view.startAnimation(anim);
	}
	/**
	 * Closes the class cursor before the database it came from; both back paths end here.
	 */
	@Override
	public void finish()
	{
		if(cursor!=null)
		{
			cursor.close();
			cursor=null;
		}
		db.close();
		super.finish();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.dispatchKeyEvent(event);
	}
	//转义SQL字符串中的单引号
	private static String escapeSql(String value)
	{
		// Doubles each single quote so the value fits inside a quoted SQL literal; for example,
		// Joe's becomes Joe''s.
		return value.replace("'", "''");
	}
	/**
	 * Builds one INSERT per child of the first ItemList element in xmlData, each flagged
	 * iTempItemFlg=1, and runs them as one batch. The price passes through BigDecimal so it is
	 * written as a plain number; for example, " 12.50 " becomes 12.50 and 1E+2 becomes 100. Any
	 * exception, such as a non-numeric mStdPr, is printed; if it occurs while building, the batch
	 * is never executed.
	 */
	private void importItems()
	{
		try 
		{
			Element root=XmlUtils.parse(xmlData).getDocumentElement();
			  ArrayList<String> sql=new ArrayList<String>();
			  NodeList nodeList=root.getElementsByTagName("ItemList").item(0).getChildNodes();
			  final String SQL_ITEM="INSERT INTO TCB_Item(cItemID,cName,cCode,cKeyWD,cUnitName,cItemClasID,mStdPr,iTempItemFlg) VALUES ('%s','%s','%s','%s','%s','%s',%s,1);\n";
			  for(int i=0;i<nodeList.getLength();i++)
			  {
				  Element elm=(Element) nodeList.item(i);
				  sql.add(String.format(SQL_ITEM,escapeSql(elm.getAttribute("cItemID")),escapeSql(elm.getAttribute("cName")),escapeSql(elm.getAttribute("cCode")),escapeSql(elm.getAttribute("cKeyWD")),escapeSql(elm.getAttribute("cUnitName")),escapeSql(elm.getAttribute("cItemClasID")),new BigDecimal(elm.getAttribute("mStdPr").trim()).toPlainString()));
			  }
			  db.executeSqlBatch(sql);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Sends the new dish to the server. On success it shows the first Msg element in msgDialog and
	 * starts syncMenu when the user taps the dialog button while submitState is 1. On error it
	 * shows a message only when retry is false.
	 */
	public void submitItem(String cName,String cUnitName,String mStdPr,String cItemClasID)
	{
		NewTempItemRequest newTempItemRequest=new NewTempItemRequest(cName,cUnitName,mStdPr,cItemClasID);
		ServiceClient client=new ServiceClient(newTempItemRequest,appSession,handler);
		client.sendRequest(Mob_Add_Interimfood.this, new ResponseListener() 
		{
			@Override
			public void onSuccess(Element root) 
			{
				String msg=root.getElementsByTagName("Msg").item(0).getTextContent();
				msgDialog.showMessage(msg, new OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						msgDialog.dismiss();
						if(submitState==1)
						{
							submitState=2;
							syncMenu();	
						}
					}
				});
			}
			@Override
			public void onError(boolean retry, Element root, IOException ex) 
			{
				if(!retry)
				{
					toaster.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}
	/**
	 * On success the response is serialized into xmlData for importItems. Old temporary dishes are
	 * deleted first so the import replaces them rather than duplicating them. Because the delete
	 * runs as its own batch before importItems, an import that fails leaves no temporary dishes
	 * stored locally.
	 */
	public void syncMenu() 
	{
		MenuRequest menuRequest=new MenuRequest();
		ServiceClient client=new ServiceClient(menuRequest,appSession,handler);
		client.sendRequest(Mob_Add_Interimfood.this, new ResponseListener() 
		{
			@Override
			public void onSuccess(Element root) 
			{
				xmlData = XmlUtils.toXmlString(root);
				//删除旧的临时菜品后重新导入
				ArrayList<String> sql=new ArrayList<String>();
				sql.add("delete from TCB_Item where iTempItemFlg=1");
				db.executeSqlBatch(sql);
				importItems();
				toaster.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
			}
			@Override
			public void onError(boolean retry, Element root,IOException ex) 
			{
				if(!retry)
				{
					toaster.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent()); 
				}
			}
		});
	}
	/**
	 * Keeps a single selection. Checking a row records its code and name, then refreshes the
	 * adapter so the other rows are rebound unchecked. Unchecking clears the selection only for
	 * the selected row, so rows unchecked by that rebind leave it intact. The check box's parent
	 * must be a RelativeLayout that contains tvCode and tvName.
	 */
	private class CheckChangeListener implements OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton checkView, boolean isChecked) 
		{
			RelativeLayout layout = (RelativeLayout)checkView.getParent();
			TextView code = (TextView)layout.findViewById(R.id.tvCode);
			TextView name = (TextView)layout.findViewById(R.id.tvName);
			if(isChecked)
			{
				selectedCode=code.getText().toString();
				selectedName=name.getText().toString();
				classAdapter.notifyDataSetChanged();
			}
			else
			{
				if(selectedCode.equals(code.getText().toString()))
				{
					selectedCode="";
					selectedName="";
				}
			}
		}
	}
}
