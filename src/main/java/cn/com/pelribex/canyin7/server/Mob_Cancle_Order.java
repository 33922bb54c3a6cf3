/*
 * Loads the current table's bill from the server, lists its items and lets the user pick how much
 * of each item to cancel, with a reason, before sending the cancellation. onCreate binds views,
 * creates dialogs and the database, wires listeners and fills the reason spinner from a local
 * table, then fetchOrder sends QueryBillRequest. On success the reply XML is kept in orderlist and
 * ResetList parses it into lvList behind a new adapter. The chosen rows live in lvlistListSelect,
 * keyed by list position. The plus and minus buttons, row checkboxes, select-all box and count
 * panel all rewrite that map and refresh the adapter. The confirm button turns the map into
 * request maps for submitCancel, and its success dialog closes the screen.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.AddExitBillRequest;
import cn.com.pelribex.canyin7.request.QueryBillRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.MarqueeText;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen state is rebuilt from scratch each time a bill reply arrives: the selection map is
 * cleared, then the list and adapter are replaced.
 */
@Deprecated
public class Mob_Cancle_Order extends TCSLActivity {
	private Button btnBack;
	private Button btnComplete;
	private MarqueeText tvCancleOrder;
	private ListView lvItemList;
	private Spinner spiReason;
	private EditText edtReason;
	private LinearLayout llCount;
	private Button btnReturn;
	private Button btnCanComplete;
	private MarqueeText tvDishName;
	private TextView tvItemCount;
	private EditText edtCancelItemCount;
	private CheckBox chkAll;
	/**
	 * Rows parsed from the bill XML, one map of attribute strings per item; its indexes are the
	 * positions the adapter shows and the keys used in lvlistListSelect.
	 */
	private ArrayList<HashMap<String, Object>> lvList;
	/**
	 * Chosen rows keyed by list position. Each value is one comma-joined string: ItemCode,
	 * quantity, SCID, SizeID, DiscFlg, UnitId, ItemType, MethodText, IsChangePrice, ServeWayId,
	 * RzFreeId, TempItemName, SMItemFlg. A missing key means nothing is chosen on that row, and
	 * the plus/minus and panel handlers never store a zero quantity.
	 */
	private HashMap<Integer, Object> lvlistListSelect;
	private CancleItemAdapter mAdapter;
	private InputMethodManager imm;
	/**
	 * Code of the chosen cancel reason; starts empty, InitReason sets it to the first code in the
	 * table, and the spinner listener updates it.
	 */
	private String reasonId;
	private DecreaseListener dListener;
	private IncreaseListener iListener;
	private CheckListener cListener;
	private DishClickListener dishClickListener;
	private DatabaseHelper database;
	/**
	 * Backs the spinner adapter and is read by the spinner listener, so it stays open until finish
	 * closes it.
	 */
	private Cursor cursor;
	/**
	 * Rebuilt from the selection on every confirm and handed to submitCancel.
	 */
	private ArrayList<HashMap<String, Object>> lvListSelect;
	private ConfirmDialog myerror;
	private SingleButtonDialog mySuccess;

	/**
	 * Sum of Count over rows whose SMItemFlg is not 2, added up in pullOrderList; countCanAll
	 * compares countNow with it to tick or clear the select-all box.
	 */
	private Double countAll = 0.0d;// 总的数量
	private Double countNow = 0.0d;// 当前选择的数量

	/**
	 * Shared by the shake and slide animations; each use replaces the previous one.
	 */
	private Animation aAnim;
	private ConfirmDialog2 myTip;
	private Handler hd = new Handler();
	/**
	 * XML text of the last fetched bill; pullOrderList parses it, so it must be set before
	 * ResetList runs.
	 */
	private String orderlist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_cancle_order);

		// Order matters: InitVar writes the title into a view GetView found, InitReason queries
		// the database InitVar opened, and the listeners must exist before the adapter built after
		// fetchOrder hands them to row views.
		GetView();
		InitVar();
		initListeners();
		InitReason();
		loadOrder();
	}

	@Override
	protected void onDestroy() {
		// Stops both marquee views from scrolling before the activity is torn down.
		tvCancleOrder.stopScroll();
		tvDishName.stopScroll();
		super.onDestroy();
	}

	/**
	 * Only starts the request; the list is filled later, in the reply callback.
	 */
	protected void loadOrder() {
		// 获取已点清单
		fetchOrder();
	}

	private void GetView() {
		btnBack = (Button) findViewById(R.id.btnServerMain);
		btnComplete = (Button) findViewById(R.id.btnComplete);
		tvCancleOrder = (MarqueeText) this.findViewById(R.id.tvCancleOrder);
		lvItemList = (ListView) this.findViewById(R.id.lvItemList);
		spiReason = (Spinner) findViewById(R.id.spiReason);
		edtReason = (EditText) this.findViewById(R.id.edtReason);
		llCount = (LinearLayout) this.findViewById(R.id.llCount);
		btnReturn = (Button) this.findViewById(R.id.btnReturn);
		btnCanComplete = (Button) this.findViewById(R.id.btnCanComplete);
		tvDishName = (MarqueeText) this.findViewById(R.id.tvDishName);
		tvItemCount = (TextView) this.findViewById(R.id.tvItemCount);
		edtCancelItemCount = (EditText) this
				.findViewById(R.id.edtCancelItemCount);
		chkAll = (CheckBox) this.findViewById(R.id.chkAll);
	}

	/**
	 * Sets up dialogs, the database, empty collections, the title (the cancel caption plus the
	 * table name) and the keyboard manager.
	 */
	private void InitVar() {
		myerror = new ConfirmDialog(this);
		mySuccess = new SingleButtonDialog(this);
		myTip = new ConfirmDialog2(this);
		database = appSession.getDataDb(this);
		lvList = new ArrayList<HashMap<String, Object>>();
		lvListSelect = new ArrayList<HashMap<String, Object>>();
		lvlistListSelect = new HashMap<Integer, Object>();
		// ////////////////////////////设置标题/////////////////////////////////
		tvCancleOrder.setText(getResources().getString(R.string.CancelOrder)
				+ " " + appSession.getTableName());
		// ////////////////////////////设置初始化变量/////////////////////////////////
		reasonId = "";
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 获取输入法控制
	}

	// ////////////////////////////设置自适应宽度始化变量/////////////////////////////////
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, so the title width check repeats each time the window
		// regains focus.
		setFunctionAreaAdaptable(tvCancleOrder, tvCancleOrder.getText()
				.toString());
	}

	/**
	 * Measures the caption in pixels with the view's own paint. If it is wider than the view, it
	 * scrolls, which needs the view to be a MarqueeText; otherwise it centres the text. Example: a
	 * 320 px caption in a 240 px view scrolls, while a 180 px caption is centred.
	 */
	private void setFunctionAreaAdaptable(TextView textView,
			String textViewCaption) {
		int textWidth = (int) textView.getPaint().measureText(textViewCaption);
		int width;

		width = textView.getWidth();
		if (textWidth > width)
			((MarqueeText) textView).startScroll();
		else
			textView.setGravity(Gravity.CENTER);
	}

	// 初始化原因
	@SuppressWarnings("deprecation")
	private void InitReason() {

		// 退单理由
		cursor = database
				.query("SELECT cCode as _id,cName as _Name FROM [TCB_CancelReason]  order by cCode",
						null);

		// SimpleCursorAdapter needs a column named _id, hence the alias of cCode; _Name supplies
		// the text shown in each spinner row.
		SimpleCursorAdapter sca = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cursor,
				new String[] { "_Name" },
				new int[] { android.R.id.text1 });

		sca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 设置下接列表样式
		spiReason.setPrompt("请选择退单理由");
		spiReason.setAdapter(sca);

		// A separate cursor is read only to take the first reason code, so reasonId has a value
		// before any selection event fires; the spinner's own cursor is left untouched.
		Cursor cursor1 = database
				.query("SELECT cCode as _id,cName as _Name FROM [TCB_CancelReason]  order by cCode",
						null);
		try {
			if (cursor1.moveToNext()) {
				reasonId = cursor1.getString(0);
			}
		} catch (Exception ex) {
			// On any read error reasonId keeps its empty value; the finally block still closes the
			// cursor.
			return;
		} finally {
			cursor1.close();
		}
	}

	/**
	 * Each listener is created once and shared by every row view; each listener finds its row
	 * through the ItemHolder set as the view's tag.
	 */
	private void initListeners() {
		dListener = new DecreaseListener();// 设置监听器-减
		iListener = new IncreaseListener();// 设置监听器-加
		cListener = new CheckListener();// 选择框监听函数
		dishClickListener = new DishClickListener();
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish, which closes the reason cursor and the
				// database.
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// **************确定按钮**************
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no row chosen, the button does nothing; otherwise a confirm dialog asks
				// first, and only its OK button builds and sends the request.
				if (lvlistListSelect.size() >= 1)// 选择的数量
				{
					myTip.setContent(getResources().getString(
							R.string.CancelOrder_Tip),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									myTip.dismiss();
									// 清空选中集合
									lvListSelect.clear();
									// The list view's count equals lvList's size because the
									// adapter wraps lvList, so positions here match both the
									// selection keys and the lvList rows; maps are added in list
									// order.
									for (int i = 0; i < lvItemList.getCount(); i++) {
										if (lvlistListSelect.containsKey(i)) {
											HashMap<String, Object> map = new HashMap<String, Object>();

											String lvlsl = lvlistListSelect
													.get(i).toString();

											// Splits the string back into the fields in the
											// order the listeners wrote them. Fields from
											// MethodText on may hold commas, so they are read
											// from the row itself.
											String[] lvllsl = lvlsl.split(",");
											String ItemCode = lvllsl[0];
											String Quantity = lvllsl[1];
											String SCID = lvllsl[2];
											String SizeID = lvllsl[3];
											String DiscFlg = lvllsl[4];
											String UnitId = lvllsl[5];
											String ItemType = lvllsl[6];
											// These fields are read from the lvList row, while
											// ItemCode through ItemType come from the selection
											// string, so the quantity sent is the chosen one
											// rather than the row's full Count.
											String MethodText = lvList.get(i).get("MethodText").toString();
											String IsChangePrice = lvList.get(i).get("IsChangePrice").toString();
											String ServeWayId = lvList.get(i).get("ServeWayId").toString();
											String RzFreeId = lvList.get(i).get("RzFreeId").toString();
											String TempItemName = lvList.get(i).get("TempItemName").toString();
											String SMItemFlg = lvList.get(i).get("SMItemFlg").toString();
											map.put("ItemCode", ItemCode);
											map.put("Quantity", Quantity);
											map.put("SCID", SCID);
											map.put("SizeID", SizeID);
											map.put("DiscFlg", DiscFlg);
											map.put("UnitId", UnitId);
											map.put("ItemType", ItemType);
											map.put("MethodText", MethodText);
											map.put("IsChangePrice",
													IsChangePrice);
											map.put("ServeWayId", ServeWayId);
											map.put("RzFreeId", RzFreeId);
											map.put("TempItemName",
													TempItemName);
											map.put("SMItemFlg", SMItemFlg);

											lvListSelect.add(map);

										}
									}
									// Sends the free-text reason together with the spinner's
									// reason code.
									submitCancel(edtReason.getText().toString(),
											reasonId, lvListSelect);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									myTip.dismiss();
								}
							});
				}
			}
		});
		// **************退单理由选择事件**************
		spiReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Moves the spinner's shared cursor to the selected row and reads its "_id"
				// column.
				cursor.moveToPosition(position);
				reasonId = cursor.getString(cursor.getColumnIndex("_id"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				reasonId = "";// 无选择
			}
		});

		// **************全选事件**************
		chkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (lvList.size() == 0) {
					return;
				} else {
					// The selection is always cleared first, so unticking the box leaves no rows
					// chosen.
					lvlistListSelect.clear();

					if (chkAll.isChecked()) {
						for (int i = 0; i < lvList.size(); i++) {
							int index = i;
							// Rows with SMItemFlg 2 are skipped; every other row is chosen with
							// its full Count, in the same string layout the row listeners write.
							if (Integer.valueOf((String) lvList.get(i).get("SMItemFlg")) != 2) {
								String ItemCode = lvList.get(i).get("ItemCode")
										.toString();
								String Count = lvList.get(i).get("Count")
										.toString();
								String SCID = lvList.get(i).get("SCID")
										.toString();
								String SizeID = lvList.get(i).get("SizeID")
										.toString();
								String DiscFlg = lvList.get(i).get("DiscFlg")
										.toString();
								String UnitId = lvList.get(i).get("UnitId")
										.toString();
								String ItemType = lvList.get(i).get("ItemType")
										.toString();
								String MethodText = lvList.get(i)
										.get("MethodText").toString();
								String IsChangePrice = lvList.get(i)
										.get("IsChangePrice").toString();
								String ServeWayId = lvList.get(i)
										.get("ServeWayId").toString();
								String RzFreeId = lvList.get(i).get("RzFreeId")
										.toString();
								String TempItemName = lvList.get(i)
										.get("TempItemName").toString();
								String SMItemFlg = lvList.get(i)
										.get("SMItemFlg").toString();
								String str = ItemCode + "," + Count + ","
										+ SCID + "," + SizeID + "," + DiscFlg
										+ "," + UnitId + "," + ItemType + ","
										+ MethodText + "," + IsChangePrice
										+ "," + ServeWayId + "," + RzFreeId
										+ "," + TempItemName + "," + SMItemFlg;
								lvlistListSelect.put(index, str);
							}
						}
					}
					// Redraws the rows so their checkboxes and counts reflect the rebuilt map.
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// **************数量编辑框点击事件-啥也不做以免冒泡**************
		llCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// **************返回按钮点击事件**************
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the count panel without changing the selection.
				imm.hideSoftInputFromWindow(
						edtCancelItemCount.getWindowToken(), 0);// 隐藏软键盘
				slideOut(llCount);
				llCount.setVisibility(View.GONE);
			}
		});
		// **************确定按钮点击事件**************
		btnCanComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(
						edtCancelItemCount.getWindowToken(), 0);// 隐藏软键盘
				// The tag is the row holder that DishClickListener stored when it opened the
				// panel; with no tag the button does nothing.
				ItemHolder ih = (ItemHolder) llCount.getTag();
				if (ih != null) {
					aAnim = AnimationUtils.loadAnimation(Mob_Cancle_Order.this,
							R.anim.shake_x);
					Double val = 0d;
					try {
						val = Double.valueOf(edtCancelItemCount.getText()
								.toString().trim());
					} catch (Exception ex) {
						// Text that does not parse as a number shakes the field and leaves the
						// panel open.
						edtCancelItemCount.startAnimation(aAnim);
						return;

					}
					// Example: Count "3" with 5 typed shakes the field; 1.5 typed passes and is
					// stored as "1.5" through formatCount.
					Double max = Double.valueOf(ih.Count.toString());

					if (val > max) {
						edtCancelItemCount.startAnimation(aAnim);
					} else {
						int index = ih.position;
						if (lvlistListSelect.containsKey(index)) {
							// The old entry is dropped first, so a typed 0 (or less) leaves the
							// row unchosen and its checkbox cleared.
							lvlistListSelect.remove(Integer.valueOf(index));// 删除指定的索引
						}
						if (val > 0) {// 若选择的数量为零，则不需要加入
							// ////////////////////////////同步复选框////////////////////////////
							String str = ih.ItemCode + "," + formatCount(val)
									+ "," + ih.SCID + "," + ih.SizeID + ","
									+ ih.DiscFlg + "," + ih.UnitId + ","
									+ ih.ItemType + "," + ih.MethodText + ","
									+ ih.IsChangePrice + "," + ih.ServeWayId
									+ "," + ih.RzFreeId + ","
									+ ih.TempItemName + "," + ih.SMItemFlg;
							// /////////////////////////////////////////////////////////////////
							lvlistListSelect.put(index, str);
						}
						slideOut(llCount);
						llCount.setVisibility(View.GONE);
						// 统计下
						// 选中的多少
						countCanAll();
						mAdapter.notifyDataSetChanged();
					}

				}
			}
		});
	}

	/**
	 * Slides the view in from one of its own widths to the left to its resting place over 150 ms.
	 */
	private void slideIn(View v) // 从左到右
	{
		final float slideFrom = -1.0f;
		final float slideTo = 0.0f;
		aAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, slideFrom,

		Animation.RELATIVE_TO_SELF, slideTo, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		aAnim.setDuration(150L);
		v.startAnimation(aAnim);
	}

	/**
	 * Slides the view from its resting place one width to the right over 150 ms.
	 */
	private void slideOut(View v) // 从左向右
	{
		final float slideFrom = 0.0f;
		final float slideTo = 1.0f;
		aAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, slideFrom,
				Animation.RELATIVE_TO_SELF, slideTo, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		aAnim.setDuration(150L);
		v.startAnimation(aAnim);
	}

	@Override
	public void finish() {
		// The cursor is set to null after closing, so a second finish call skips it.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		database.close();
		super.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On a back key press the screen finishes with the slide transition, and the event is
		// still passed on to super.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Zeroes both totals before parsing, because pullOrderList adds onto countAll; a new adapter
	 * is built over the refilled lvList.
	 */
	private void ResetList() {
		countAll = 0d;// 总数量
		countNow = 0d;// 已选的数量
		lvList.clear();
		pullOrderList(lvList);

		mAdapter = new CancleItemAdapter(this, lvList);
		lvItemList.setAdapter(mAdapter);
	}

	/**
	 * Holds the same lvList reference the activity fills, so adapter positions are lvList indexes.
	 */
	public class CancleItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> datalist;

		public CancleItemAdapter(Context context,
				ArrayList<HashMap<String, Object>> list) {
			mInflater = LayoutInflater.from(context);
			this.datalist = list;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {// 如果缓存为空则生成需要的参数
				holder = new ItemHolder();
				convertView = mInflater.inflate(
						R.layout.mob_list_cancle_order, null);

				holder.DishName = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.CanceltextCount = (TextView) convertView
						.findViewById(R.id.tvCount);
				holder.OrderCount = (TextView) convertView
						.findViewById(R.id.tvCancleCount);

				holder.chkSelect = (CheckBox) convertView
						.findViewById(R.id.chkSelect);
				holder.btnDeccount = (Button) convertView
						.findViewById(R.id.btnCountDec);
				holder.btnInccount = (Button) convertView
						.findViewById(R.id.btnCountInc);

				holder.btnDeccount.setTag(holder);
				holder.btnDeccount.setOnClickListener(dListener);
				holder.btnInccount.setTag(holder);
				holder.btnInccount.setOnClickListener(iListener);
				holder.chkSelect.setTag(holder);
				holder.chkSelect.setOnClickListener(cListener);
				holder.OrderCount.setTag(holder);
				holder.OrderCount.setOnClickListener(dishClickListener);
				convertView.setTag(holder);

			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			holder.SCID = (String) datalist.get(position).get("SCID");
			holder.SizeID = (String) datalist.get(position).get("SizeID");
			holder.SizeName = (String) datalist.get(position).get("SizeName");
			holder.ItemCode = (String) datalist.get(position).get("ItemCode");
			holder.Count = (String) datalist.get(position).get("Count");
			holder.SMItemFlg = (String) datalist.get(position).get("SMItemFlg");

			holder.DiscFlg = (String) datalist.get(position).get("DiscFlg");// 折扣标志
			holder.UnitId = (String) datalist.get(position).get("UnitId");// 份量
			holder.ItemType = (String) datalist.get(position).get("ItemType");// 成品半成品
			holder.MethodText = (String) datalist.get(position).get(
					"MethodText");// 做法
			holder.IsChangePrice = (String) datalist.get(position).get(
					"IsChangePrice");// 改价
			holder.ServeWayId = (String) datalist.get(position).get(
					"ServeWayId");// 取菜码
			holder.RzFreeId = (String) datalist.get(position).get("RzFreeId");// 菜品设置
			holder.TempItemName = (String) datalist.get(position).get(
					"TempItemName");// 时价菜名称

			// SizeID "-1" shows the bare item name; any other value appends "_" and the size name,
			// e.g. "Tea" and "Large" give "Tea_Large". SMItemFlg 2 adds a " >" prefix.
			if (holder.SizeID.equals("-1")) {
				if (holder.SMItemFlg.equals("2")) {
					holder.DishName.setText(" >"
							+ (String) datalist.get(position).get("ItemName"));
				} else {
					holder.DishName.setText((String) datalist.get(position)
							.get("ItemName"));
				}

			} else {
				if (holder.SMItemFlg.equals("2")) {
					holder.DishName.setText(" >"
							+ (String) datalist.get(position).get("ItemName")
							+ "_" + holder.SizeName);
				} else {
					holder.DishName.setText((String) datalist.get(position)
							.get("ItemName")
							+ "_" + holder.SizeName);
				}
			}
			holder.CanceltextCount.setText((String) datalist.get(position)
					.get("Count"));

			// Rows with SMItemFlg 2 hide all of their selection controls, so they can only be
			// chosen through code paths outside this row.
			if (holder.SMItemFlg.equals("2")) {
				holder.btnDeccount.setVisibility(View.INVISIBLE);
				holder.btnInccount.setVisibility(View.INVISIBLE);
				holder.chkSelect.setVisibility(View.INVISIBLE);
				holder.OrderCount.setVisibility(View.INVISIBLE);
			} else {
				holder.btnDeccount.setVisibility(View.VISIBLE);
				holder.btnInccount.setVisibility(View.VISIBLE);
				holder.chkSelect.setVisibility(View.VISIBLE);
				holder.OrderCount.setVisibility(View.VISIBLE);
			}

			// The listeners read this position to key into lvlistListSelect.
			holder.position = position;
			// 存储值
			if (lvlistListSelect.containsKey(holder.position)) {
				holder.chkSelect.setChecked(true);
				String lvlsl = lvlistListSelect.get(holder.position).toString();
				String[] lvllsl = lvlsl.split(",");
				holder.OrderCount.setText(lvllsl[1]);
			} else {
				holder.chkSelect.setChecked(false);
				holder.OrderCount.setText("0");
			}
			return convertView;
		}
	}

	/**
	 * Built once per row view and attached as the tag of the view and of its buttons, checkbox and
	 * count text; it holds the row's views plus a copy of the row's strings, refreshed on each
	 * bind.
	 */
	public final class ItemHolder {

		public TextView DishName, CanceltextCount, OrderCount;
		public Button btnDeccount, btnInccount;
		public CheckBox chkSelect;
		public String SCID, SizeID, ItemCode, Count, SizeName,
				SMItemFlg, DiscFlg, UnitId, ItemType, MethodText,
				IsChangePrice, ServeWayId, RzFreeId, TempItemName; // 信息
		public int position = 0;

	}

	/**
	 * Takes one off the shown quantity and clamps results below 1 to 0: 2.5 gives 1.5, 0.5 gives
	 * 0, and 0 stays 0. It then replaces the row's entry, or drops it when the result is 0.
	 */
	private class DecreaseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ItemHolder ih = (ItemHolder) v.getTag();
			if (ih != null) {

				Double val = Double.valueOf(ih.OrderCount.getText()
						.toString());
				if (val > 0) {
					val -= 1;
					if (val < 1) {
						val = 0d;
					}
				}
				int index = ih.position;
				if (lvlistListSelect.containsKey(index)) {
					lvlistListSelect.remove(Integer.valueOf(index));// 删除指定的索引
				}
				if (val > 0) {// 若选择的数量为零，则不需要加入
					// ////////////////////////////同步复选框////////////////////////////
					String str = ih.ItemCode + "," + formatCount(val) + ","
							+ ih.SCID + "," + ih.SizeID + "," + ih.DiscFlg
							+ "," + ih.UnitId + "," + ih.ItemType + ","
							+ ih.MethodText + "," + ih.IsChangePrice + ","
							+ ih.ServeWayId + "," + ih.RzFreeId + ","
							+ ih.TempItemName + "," + ih.SMItemFlg;
					// ////////////////////////////同步复选框////////////////////////////
					lvlistListSelect.put(index, str);
				}
				// 统计下
				// 选中的多少
				countCanAll();
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Adds one while that stays within Count, otherwise snaps to Count: with Count 3, a shown 1
	 * gives 2, a shown 2.5 gives 3, and a shown 3 stays 3. With Count 0.5, 0 gives 0.5.
	 */
	private class IncreaseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ItemHolder ih = (ItemHolder) v.getTag();
			if (ih != null) {
				Double val = Double.valueOf(ih.OrderCount.getText()
						.toString());
				if (val <= Double.valueOf(ih.Count) - 1.0d) {
					val += 1d;
				} else {
					val = Double.valueOf(ih.Count);

				}
				int index = ih.position;
				if (lvlistListSelect.containsKey(index)) {
					lvlistListSelect.remove(Integer.valueOf(index));// 删除指定的索引
				}
				if (val > 0) {// 若选择的数量为零，则不需要加入
					// ////////////////////////////同步复选框////////////////////////////
					String str = ih.ItemCode + "," + formatCount(val) + ","
							+ ih.SCID + "," + ih.SizeID + "," + ih.DiscFlg
							+ "," + ih.UnitId + "," + ih.ItemType + ","
							+ ih.MethodText + "," + ih.IsChangePrice + ","
							+ ih.ServeWayId + "," + ih.RzFreeId + ","
							+ ih.TempItemName + "," + ih.SMItemFlg;
					// /////////////////////////////////////////////////////////////////
					lvlistListSelect.put(index, str);
				}
				// 统计下
				// 选中的多少
				countCanAll();
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Ticking chooses the row's full Count, stored as the raw attribute string rather than through
	 * formatCount; unticking only removes the entry.
	 */
	private class CheckListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ItemHolder ih = (ItemHolder) v.getTag();
			if (ih != null) {
				int index = ih.position;
				if (lvlistListSelect.containsKey(index)) {
					lvlistListSelect.remove(Integer.valueOf(index));// 删除指定的索引
				}
				if (ih.chkSelect.isChecked()) {
					String str = ih.ItemCode + "," + ih.Count + "," + ih.SCID
							+ "," + ih.SizeID + "," + ih.DiscFlg + ","
							+ ih.UnitId + "," + ih.ItemType + ","
							+ ih.MethodText + "," + ih.IsChangePrice + ","
							+ ih.ServeWayId + "," + ih.RzFreeId + ","
							+ ih.TempItemName + "," + ih.SMItemFlg;
					lvlistListSelect.put(index, str);

				}

				// 统计下
				// 选中的多少
				countCanAll();
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	// 份量点击事件
	private class DishClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ItemHolder ih = (ItemHolder) v.getTag();
			if (ih != null) {

				// // 菜品名称
				tvDishName.setText(ih.DishName.getText().toString());
				// // 数量
				tvItemCount.setText(ih.Count);

				llCount.setVisibility(View.VISIBLE);
				llCount.setTag(ih);
				slideIn(llCount);
				/* 设置姓名是否跑马灯 */
				String strName = tvDishName.getText().toString().trim();
				int textWidth = (int) tvDishName.getPaint().measureText(strName);
				// Uses a fixed 200 px limit, not the view's width, to decide between scrolling and
				// centring the name.
				if (textWidth > 200) {
					tvDishName.setGravity(Gravity.CENTER_VERTICAL);
					tvDishName.startScroll();
				} else {
					tvDishName.stopScroll();
					tvDishName.setGravity(Gravity.CENTER);
				}
			}
		}
	}

	// 菜品数量
	private String formatCount(Double val) {
		DecimalFormat df1 = new DecimalFormat("###.##");
		return df1.format(val) + "";
	}

	/**
	 * Reads the children of the first ItemList element and expects each one to be an element;
	 * every attribute is copied as a string, and an absent attribute reads as an empty string.
	 */
	private void pullOrderList(ArrayList<HashMap<String, Object>> lvList2) {
		Document d = XmlUtils.parse(orderlist);
		Element root = d.getDocumentElement();
		NodeList items = root.getElementsByTagName("ItemList").item(0)
				.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			String val1 = item.getAttribute("SCID");
			map.put("SCID", val1);
			val1 = item.getAttribute("ItemID");
			map.put("ItemID", val1);
			val1 = item.getAttribute("ItemCode");
			map.put("ItemCode", val1);
			val1 = item.getAttribute("ItemName");
			map.put("ItemName", val1);
			val1 = item.getAttribute("SizeID");
			map.put("SizeID", val1);
			val1 = item.getAttribute("SizeName");
			map.put("SizeName", val1);
			val1 = item.getAttribute("Count");
			map.put("Count", val1);
			// 加入赠送标识
			val1 = item.getAttribute("SMItemFlg");
			map.put("SMItemFlg", val1);
			// 折扣标志
			val1 = item.getAttribute("DiscFlg");
			map.put("DiscFlg", val1);
			// 份量标志
			val1 = item.getAttribute("UnitId");
			map.put("UnitId", val1);
			// 菜品类别
			val1 = item.getAttribute("ItemType");
			map.put("ItemType", val1);
			// 做法名称
			val1 = item.getAttribute("MethodText");
			map.put("MethodText", val1);
			// 是否改价
			val1 = item.getAttribute("IsChangePrice");
			map.put("IsChangePrice", val1);
			val1 = item.getAttribute("ServeWayId");
			map.put("ServeWayId", val1);
			// 套菜
			val1 = item.getAttribute("RzFreeId");
			map.put("RzFreeId", val1);
			// 时价
			val1 = item.getAttribute("TempItemName");
			map.put("TempItemName", val1);

			// Only rows whose SMItemFlg is not 2 count toward countAll. Example: rows with Count 2
			// and 1.5 plus a flag-2 row with Count 1 give 3.5.
			if (Integer.valueOf(item.getAttribute("SMItemFlg")).intValue() != 2) {
				countAll += Double.valueOf(item.getAttribute("Count"));
			}
			lvList2.add(map);
		}

	}

	// 计算已选中的数量
	public void countCanAll() {
		countNow = 0d;
		// Adds up the quantity field of every chosen row, in list position order.
		for (int i = 0; i < lvItemList.getCount(); i++) {
			if (lvlistListSelect.containsKey(i)) {
				// 统计
				String str = lvlistListSelect.get(i).toString();
				String[] arr = str.split(",");
				countNow += Double.valueOf(arr[1]);
			}
		}
		// The 0.01 margin absorbs rounding from the two-decimal quantities. With countAll 3.5,
		// choosing 3.5 ticks the box and choosing 3.4 clears it.
		if ((countAll < countNow + 0.01)) {
			chkAll.setChecked(true);
		} else {
			chkAll.setChecked(false);
		}

	}

	public void fetchOrder() {
		QueryBillRequest query = new QueryBillRequest("1");
		// 发送请求
		new ServiceClient(query, appSession, hd).sendRequest(
				Mob_Cancle_Order.this, new ServiceClient.ResponseListener() {
					@Override
					public void onSuccess(Element el) {
						// The old selection is cleared because its position keys would not match
						// the rebuilt list.
						lvlistListSelect.clear();
						Mob_Cancle_Order.this.orderlist = XmlUtils.toXmlString(el);
						// 重置表列
						ResetList();
					}

					@Override
					public void onError(boolean retry, Element el,
							IOException ex) {
						// Only errors the server reported get the Msg dialog. Failed calls
						// (retry true) show nothing here.
						if (!retry) {
							myerror.showMessage(el
									.getElementsByTagName("Msg").item(0)
									.getTextContent());

						}
					}
				});
	}

	// 即时确认退菜
	public void submitCancel(String reason, String reasonId,
			ArrayList<HashMap<String, Object>> list) {

		// Sends the reason text, the reason code and the chosen item maps. On success the server's
		// Msg is shown, and its button closes the screen. A server-reported error shows Msg and
		// leaves the selection as it is.
		AddExitBillRequest query = new AddExitBillRequest(reason, reasonId,
				list);
		new ServiceClient(query, appSession, hd).sendRequest(
				Mob_Cancle_Order.this, new ServiceClient.ResponseListener() {
					@Override
					public void onSuccess(Element el) {

						mySuccess.showMessage(el.getElementsByTagName("Msg")
								.item(0).getTextContent(),
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {

										mySuccess.dismiss();
										finish();
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									}
								});
					}

					@Override
					public void onError(boolean retry, Element el,
							IOException ex) {
						// As in fetchOrder, the message dialog only appears when retry is false;
						// when retry is true nothing is shown here.
						if (!retry) {
							myerror.showMessage(el
									.getElementsByTagName("Msg").item(0)
									.getTextContent());
						}
					}
				});
	}
}
