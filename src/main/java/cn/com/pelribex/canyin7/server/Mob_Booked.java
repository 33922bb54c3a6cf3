/*
 * Shows the reservations for the session's current table code in a list inside an elastic scroll
 * view, and opens the table-opening screen for a tapped reservation. loadBookings requests the
 * list and stores the response as xmlData, parseBookings turns each RVBills child into a map of
 * attributes, and a new BookedAdapter is set on the list. Pulling down, pulling up and returning
 * from the opening screen all reload the same full list, while uiHandler messages start and stop
 * the refresh animation. TableClickListener resolves the table code, from the table name or from
 * TCB_Point, before starting Mob_Booked_OpenTable.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.net.ServiceClient.ResponseListener;
import cn.com.pelribex.canyin7.request.GetWuuReserveRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.TopAwareListView;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 选达列表
 */
@Deprecated
public class Mob_Booked extends TCSLActivity 
{
	private TopAwareListView listView;
	private ElasticScrollView scrollView;
	private Button tableStateButton;
	private TableClickListener clickListener;
	private LinearLayout rootLayout;
	private ArrayList<HashMap<String, Object>> bookings;
	private DatabaseHelper db;
	private String xmlData;
	private ConfirmDialog toaster;
	private BookedAdapter bookedAdapter;
	private Handler handler=new Handler();
	/**
	 * Besides the row's views, the holder keeps its table name, point ID, people count and
	 * reservation ID, which TableClickListener reads when the row is tapped.
	 */
	public final class BookedViewHolder 
	{
		public LinearLayout listLayout;
		public ImageView iconView;
		public TextView nameView;
		public TextView tableNameView;
		public TextView peopleCountView;
		public TextView phoneView;
		public TextView rvNoView;
		public int onlineSp;
		public String rvId;
		public String tableName;
		public String pointId;
		public String peopQty;
		public TextView arriveTimeView;
	}
	/**
	 * Drives the scroll view's refresh animation: what 1 stops it, 2 starts the top one, 3 starts
	 * the bottom one. No other codes are handled.
	 */
	private Handler uiHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==1)//数加载结束
			{
				scrollView.stopRefresh();//加载结束
			}
			else if(msg.what==2)//下拉数加载
			{
				scrollView.startTopRefresh();//加载动画
			}
			else if(msg.what==3)//上拉数加载
			{
				scrollView.startBottomRefresh();//加载动画
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_booked);
		bindViews();
		setupList();
		bindListeners();
	}
	@Override
	protected void onDestroy()
	{
		db.close();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one TableClickListener uses, so returning from the opening screen
		// reloads the list whatever the result code.
		if(requestCode==1)
		{
			uiHandler.sendEmptyMessage(2);//加载动画
			loadBookings(appSession.getTableCode());
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the key-down back event is consumed; it finishes the activity with the slide
		// transition. Every other event, including back key-up, goes to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		} 
		else 
		{
			return super.dispatchKeyEvent(event);
		}
	}
	private void bindViews() {
		rootLayout=(LinearLayout)findViewById(R.id.ll_father);
		scrollView=(ElasticScrollView)findViewById(R.id.scrollview);
		tableStateButton=(Button)findViewById(R.id.btn_table_state);
	}

	/**
	 * Opens the database and dialog before refresh, because loadBookings and the row lookup use
	 * them. The list view is created in code and passed to the scroll view through
	 * setScrollOverable.
	 */
	private void setupList() {
		db=appSession.getDataDb(this);
		toaster=new ConfirmDialog(this);
		scrollView.setFactor(3);
		scrollView.setMaxElastic(0.1f);
		listView=new TopAwareListView(this);
		Drawable listDivider=getResources().getDrawable(R.drawable.split_2);
		listView.setDivider(listDivider);
		listView.setDividerHeight(3);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		scrollView.setScrollOverable(listView);
		refresh();
	}
	private void bindListeners()
	{
		clickListener=new TableClickListener();
		// Any touch on the root layout sends message 1, which stops the refresh animation.
		// Returning false lets the touch continue to its normal handling.
		rootLayout.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) 
				{
					uiHandler.sendEmptyMessage(1);
					return false;
				}
			});
		tableStateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		// Both pull directions reload the whole reservation list for the current table; only the
		// animation started differs.
		scrollView.scrollListener=new ElasticScrollView.ScrollListener() 
		{
			@Override
			public boolean onTopRefresh() 
			{
				uiHandler.sendEmptyMessage(2);//加载动画
				loadBookings(appSession.getTableCode());//加载
				return false;
			}
			@Override
			public boolean onBottomRefresh() 
			{
				uiHandler.sendEmptyMessage(3);//加载动画
				loadBookings(appSession.getTableCode());//加载
				return false;
			}
		};
	}
	private void refresh()
	{
		uiHandler.sendEmptyMessage(2);//加载动画
		loadBookings(appSession.getTableCode());
	}
	/**
	 * Reads the first RVBills element of xmlData, so xmlData must be assigned first. It appends
	 * one map per child, with the attributes stored as strings; getAttribute gives an empty string
	 * for a missing attribute. The list passed in is appended to, never cleared.
	 */
	private void parseBookings(ArrayList<HashMap<String, Object>> bookings)//析选达列表数据
	{
		Element root=XmlUtils.parse(xmlData).getDocumentElement();
		NodeList rvBills=root.getElementsByTagName("RVBills").item(0).getChildNodes();
		for(int i=0;i<rvBills.getLength();i++)
		{
			Element table=(Element) rvBills.item(i);
			HashMap<String, Object> book = new HashMap<String, Object>();
			book.put("Select", table.getAttribute("RVBillSelect"));
			book.put("Name", table.getAttribute("Name"));
			book.put("RvMan", table.getAttribute("RvMan"));
			book.put("RvID", table.getAttribute("RvID"));
			book.put("RvNo", table.getAttribute("RvNo"));
			book.put("PeopQty", table.getAttribute("PeopQty"));
			book.put("Phone", table.getAttribute("Phone"));
			book.put("PointID", table.getAttribute("PointID"));
			book.put("RvTime",table.getAttribute("RvTime"));
			book.put("OnlineSP", table.getAttribute("OnlineSP"));
			book.put("OnlineSPName", table.getAttribute("OnlineSPName"));
			bookings.add(book);
		}
	}
	/**
	 * On success this stops the animation, serializes the response into xmlData, parses it into a
	 * fresh list and replaces the adapter. On error it stops the animation and shows the first Msg
	 * element only when retry is false.
	 */
	private void loadBookings(String tableCode) //加载
	{
		GetWuuReserveRequest getWuuReserveRequest=new GetWuuReserveRequest(tableCode);
		ServiceClient client=new ServiceClient(getWuuReserveRequest,appSession,handler);
		client.doRequest(Mob_Booked.this, new ResponseListener() 
		{
			@Override
			public void onSuccess(Element root) 
			{
				uiHandler.sendEmptyMessage(1);//加载结束
				xmlData=XmlUtils.toXmlString(root);
				bookings = new ArrayList<HashMap<String,Object>>();
				parseBookings(bookings);
				bookedAdapter =new BookedAdapter (Mob_Booked.this, bookings); //数绑
				listView.setAdapter(bookedAdapter);
			}
			@Override
			public void onError(boolean retry, Element root, IOException ex) 
			{
				uiHandler.sendEmptyMessage(1);//加载结束
				if(!retry)
				{
					toaster.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}
	private class TableClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// Ignores the tap when RepeatCallGuard.isRepeatedCall(500) reports a repeat. A view
			// without a BookedViewHolder tag is ignored too.
			if(RepeatCallGuard.isRepeatedCall(500))return;
			BookedViewHolder viewHolder=(BookedViewHolder)view.getTag();//获取点击项ViewHolder
			if(viewHolder!=null)
			{
				String tableCode="";
				// In POS mode the table code is the part of the table name before the first '-';
				// for example, A12-Hall gives A12, and any exception leaves it empty. Otherwise it
				// is the cCode of the TCB_Point row whose cPointID matches the reservation's
				// point. It stays empty when no row matches, and the cursor is closed in every
				// case.
				if(appSession.isPosMode())
				{
					try 
					{
						tableCode=viewHolder.tableName.split("-")[0];
					} 
					catch (Exception e)
					{}
				}
				else
				{
					String sql="SELECT cCode as _id  FROM TCB_Point where cPointID=? ";
					Cursor curTable =db.query(sql, new String[]{viewHolder.pointId});
					try 
					{
						if(curTable.moveToNext())
						{
							tableCode=curTable.getString(0);;
						}
					} catch (Exception e)
					{}finally 
					{
						curTable.close();
						}
				}
				Intent intent=new Intent(Mob_Booked.this, Mob_Booked_OpenTable.class);
				intent.putExtra("TableCode", tableCode);
				intent.putExtra("PeopQty",viewHolder.peopQty);
				intent.putExtra("RvID", viewHolder.rvId);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}	
	}
	/**
	 * Takes its list from the activity's bookings field, which loadBookings assigns just before
	 * constructing the adapter.
	 */
	class BookedAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> bookings;
		public BookedAdapter(Context context, ArrayList<HashMap<String, Object>> bookings) 
		{
			inflater = LayoutInflater.from(context);
			this.bookings=Mob_Booked.this.bookings;
		}
		@Override
		public int getCount() 
		{
			return bookings.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return bookings.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Reuses the holder stored on convertView. The tableName, pointId, peopQty and rvId fields
		 * are reassigned on every bind, so tapping a recycled row uses the data of the position it
		 * now shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			BookedViewHolder viewHolder;
			if(convertView==null)
			{
				viewHolder=new BookedViewHolder();
				convertView=inflater.inflate(R.layout.list_booked, null);
				viewHolder.nameView=(TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tableNameView=(TextView) convertView.findViewById(R.id.tvTabName);
				viewHolder.peopleCountView=(TextView) convertView.findViewById(R.id.tvPeoNO);
				viewHolder.phoneView=(TextView) convertView.findViewById(R.id.tvPhone);
				viewHolder.rvNoView=(TextView) convertView.findViewById(R.id.tvRvNo);
				viewHolder.arriveTimeView=(TextView) convertView.findViewById(R.id.tvArriveTime);
				viewHolder.iconView=(ImageView) convertView.findViewById(R.id.imgIcon);//徽标
				viewHolder.listLayout=(LinearLayout) convertView.findViewById(R.id.llList);
				convertView.setTag(viewHolder);
			} 
			else 
			{
				viewHolder=(BookedViewHolder)convertView.getTag();
			}
			viewHolder.nameView.setText(getResources().getString(R.string.BookedName)+bookings.get(position).get("RvMan")); //选达人
			viewHolder.tableName=bookings.get(position).get("Name").toString();
			viewHolder.pointId=bookings.get(position).get("PointID").toString();
			viewHolder.tableNameView.setText(getResources().getString(R.string.BookedTable)+viewHolder.tableName); //选卓台
			viewHolder.peopQty=bookings.get(position).get("PeopQty").toString(); 
			viewHolder.peopleCountView.setText(getResources().getString(R.string.BookedPeopCount)+viewHolder.peopQty);//就餐人数
			viewHolder.rvId=bookings.get(position).get("RvID").toString();//设置选达RvID
			viewHolder.phoneView.setText(getResources().getString(R.string.BookedPhone)+bookings.get(position).get("Phone"));//设置电话
			viewHolder.rvNoView.setText(bookings.get(position).get("RvNo").toString());
			viewHolder.arriveTimeView.setText(getResources().getString(R.string.arrive_time)+bookings.get(position).get("RvTime"));//设置到店时间
			// Integer.valueOf throws NumberFormatException for an empty or non-numeric OnlineSP.
			// Each listed code selects its own icon, and any other value shows ic_null.
			viewHolder.onlineSp=Integer.valueOf((String)bookings.get(position).get("OnlineSP"));//获取点餐方式ID
			if(viewHolder.onlineSp==1221)
			{
				viewHolder.iconView.setImageResource(R.drawable.ic_sso_taobao);
			}
			else if(viewHolder.onlineSp==1223)
			{    
				viewHolder.iconView.setImageResource(R.drawable.ic_wechat_l);
			}
			else if(viewHolder.onlineSp==1224)
			{
				viewHolder.iconView.setImageResource(R.drawable.dazhong);
			}
			else if(viewHolder.onlineSp==1226)
			{
				viewHolder.iconView.setImageResource(R.drawable.ic_sso_alipay);
			}
			else if(viewHolder.onlineSp==1227)
			{
				viewHolder.iconView.setImageResource(R.drawable.ic_baidu);
			}
			else if(viewHolder.onlineSp==1228)
			{
				viewHolder.iconView.setImageResource(R.drawable.ic_wuxiang);
			}
			else
			{
				viewHolder.iconView.setImageResource(R.drawable.ic_null);
			}
			viewHolder.listLayout.setOnClickListener(clickListener);
			return convertView;
		}	
	}
}
