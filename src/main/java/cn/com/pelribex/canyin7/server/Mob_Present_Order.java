/*
 * Deprecated screen for marking the current table's ordered dishes as complimentary. At startup it
 * loads free-reason codes from the local TCB_FreeReason table into a spinner, then asks the server
 * for the bill's dish list; the reply is stored as XML in presentXml and parsed into presentItems
 * for a CommonAdapter list. Row checkboxes and the select-all box keep two states in step: each
 * item's select flag and selectedItems, a map from list position to a "SCID,ItemCode,reason,Count"
 * string; rows with SMItemFlg 2 cannot be selected. Complete asks for confirmation, turns the map
 * into request maps in list order and sends PresentItemRequest with the typed reason; a success
 * dialog then closes the screen.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.adapter.CommonAdapter;
import cn.com.pelribex.canyin7.adapter.CommonViewHolder;
import cn.com.pelribex.canyin7.bean.Mob_Present_List;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.PresentItemRequest;
import cn.com.pelribex.canyin7.request.QueryBillRequest;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.MarqueeText;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Deprecated
public class Mob_Present_Order extends TCSLActivity {
	private Button serverMainButton, completeButton;

	/**
	 * Shared by both ServiceClient requests on this screen.
	 */
	private Handler handler = new Handler();
	// 标题栏
	private MarqueeText presentOrderTitle;
	// 列表区
	private ListView itemList;
	// 贈單理由
	private Spinner reasonSpinner;
	// 数量调节区
	private LinearLayout countLayout;
	// 确定/取消调整数量按钮
	private Button returnButton, preCompleteButton;
	// 数量调节区相关控件
	private MarqueeText dishNameView;
	private TextView itemCountView;
	private EditText presentItemCountEdit;
	private TextView csQtyView;
	private EditText presentCsQtyEdit;
	private EditText reasonEdit;

	private CheckBox allCheckBox;

	private Animation slideAnimation;
	private InputMethodManager inputMethodManager;
	private String reasonCode;
	private Cursor reasonCursor;

	private CommonAdapter<Mob_Present_List> presentAdapter;
	private ArrayList<Mob_Present_List> presentItems;
	private DatabaseHelper db;
	private String presentXml;
	private ArrayList<HashMap<String, Object>> submitItems;
	private HashMap<Integer, Object> selectedItems;
	private CheckListener checkListener;
	/** 提示框 **/
	private ConfirmDialog toast;
	private ConfirmDialog2 confirmDialog;
	private SingleButtonDialog presentDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_changeitempresent);
		bindViews();
		initData();
		setListeners();
		loadReasons();
		// Runs after loadReasons, so a default reason code is already set by the time the
		// asynchronous dish list arrives and rows can be checked.
		reload();
	}

	protected void reload() {
		requestPresentList();
	}

	@Override
	public void finish() {
		// Closes the spinner's cursor and the database when the screen is closed; nulling the
		// field stops a second finish call from closing the cursor again.
		if (reasonCursor != null) {
			reasonCursor.close();
			reasonCursor = null;
		}
		db.close();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		presentOrderTitle.stopScroll();
		dishNameView.stopScroll();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key down, Back closes with the slide transition, and the event still goes on to the
		// superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK :
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void loadReasons() {
		// The code is aliased to _id because SimpleCursorAdapter needs that column; _Name is the
		// text shown in the spinner.
		reasonCursor = db.query("SELECT cCode as _id,"
				+ "cName as _Name FROM [TCB_FreeReason]  order by cCode", null);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(Mob_Present_Order.this,
				android.R.layout.simple_spinner_item, reasonCursor,
				new String[]{"_Name"}, new int[]{android.R.id.text1});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reasonSpinner.setPrompt("请选择赠单理由");
		reasonSpinner.setAdapter(adapter);

		// 将默认为第一个
		Cursor cursor = db.query("SELECT cCode as _id,"
				+ "cName as _Name FROM [TCB_FreeReason]  order by cCode", null);
		try {
			if (cursor.moveToNext()) {
				reasonCode = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
	}

	private void bindList() {
		// Rebuilds the list from presentXml and installs a new adapter each time a dish list
		// arrives.
		presentItems.clear();
		fillItems(presentItems);
		itemList.setAdapter(presentAdapter = new CommonAdapter<Mob_Present_List>(
				getApplicationContext(), presentItems, R.layout.mob_list_present_order) {

			@Override
			public void convert(CommonViewHolder holder, Mob_Present_List item) {
				// Stores the holder on the checkbox so CheckListener can recover the row position
				// from the clicked view.
				holder.findView(R.id.chkSelect).setTag(holder);
				holder.setButtonClickListener(R.id.chkSelect, checkListener);
				// 赠单详情
				if (item.getSizeID().equals("-1")) {
					if (item.getSMItemFlg() == 2)
						holder.setText(R.id.tvName, " >" + item.getName());
					else
						holder.setText(R.id.tvName, item.getName());
				} else {
					if (item.getSMItemFlg() == 2)
						holder.setText(R.id.tvName, " >" + item.getName() + "_"
								+ item.getSizeName());
					else
						holder.setText(R.id.tvName, item.getName() + "_"
								+ item.getSizeName());
				}
				holder.setText(R.id.tvCount, item.getCount());

				if (item.getSMItemFlg() == 2) {
					holder.setVisibility(R.id.chkSelect, View.INVISIBLE);
				} else {
					holder.setVisibility(R.id.chkSelect, View.VISIBLE);
				}

				// The checked state is set from the item's flag on every bind, so a reused row
				// view never keeps a stale tick.
				holder.setChecked(R.id.chkSelect, item.getSelect());
			}

		});
	}
	/**
	 * Reads the children of the first ItemList element; each child's attributes make one item,
	 * SMItemFlg is parsed as an integer and every item starts unselected.
	 */
	private void fillItems(ArrayList<Mob_Present_List> presentItems) {
		Document document = XmlUtils.parseXml(presentXml);
		Element root = document.getDocumentElement();
		NodeList itemList = root.getElementsByTagName("ItemList").item(0)
				.getChildNodes();
		Element item;

		for (int i = 0; i < itemList.getLength(); i++) {
			item = (Element) itemList.item(i);
			presentItems.add(new Mob_Present_List(item.getAttribute("SCID"),
					item.getAttribute("ItemCode"), item.getAttribute("ItemName"),
					item.getAttribute("SizeID"), item.getAttribute("SizeName"),
					Integer.valueOf(item.getAttribute("SMItemFlg")),
					item.getAttribute("Count"), false));
		}

	}

	private void bindViews() {
		serverMainButton = (Button) findViewById(R.id.btnServerMain);
		completeButton = (Button) findViewById(R.id.btnComplete);

		presentOrderTitle = (MarqueeText) findViewById(R.id.tvPresentOrder);

		itemList = (ListView) findViewById(R.id.lvItemList);

		reasonSpinner = (Spinner) findViewById(R.id.spiReason);

		countLayout = (LinearLayout) findViewById(R.id.llCount);
		returnButton = (Button) findViewById(R.id.btnReturn);
		preCompleteButton = (Button) findViewById(R.id.btnPreComplete);

		dishNameView = (MarqueeText) findViewById(R.id.tvDishName);
		itemCountView = (TextView) findViewById(R.id.tvItemCount);
		presentItemCountEdit = (EditText) findViewById(R.id.edtPresentItemCount);
		csQtyView = (TextView) findViewById(R.id.tvCSQty);
		presentCsQtyEdit = (EditText) findViewById(R.id.edtPresentCSQty);
		reasonEdit = (EditText) findViewById(R.id.edtReason);

		allCheckBox = (CheckBox) findViewById(R.id.chkAll);
	}

	private void initData() {
		toast = new ConfirmDialog(this);
		presentDialog = new SingleButtonDialog(this);
		confirmDialog = new ConfirmDialog2(this);

		db = appSession.getDataDb(this);
		presentItems = new ArrayList<Mob_Present_List>();
		submitItems = new ArrayList<HashMap<String, Object>>();
		selectedItems = new HashMap<Integer, Object>();

		presentOrderTitle.setText(getResources().getString(
				R.string.PresentOrder)
				+ " " + appSession.getTableName());
		// Stays "" until loadReasons or the spinner sets a code.
		reasonCode = "";

		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void setListeners() {
		checkListener = new CheckListener();
		serverMainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Mob_Present_Order.this.finish();
				Mob_Present_Order.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		reasonSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// The spinner adapter wraps this cursor, so the spinner position is also the
				// cursor row.
				reasonCursor.moveToPosition(position);
				reasonCode = reasonCursor.getString(reasonCursor
						.getColumnIndex("_id"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				reasonCode = "";
			}

		});

		completeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// With nothing selected the button does nothing.
				if (selectedItems.size() >= 1) {
					confirmDialog.setContent(getResources().getString(R.string.present_order_tip), new OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();

									// 提交赠菜菜品信息
									submitItems.clear();

									// Walks positions 0 to count - 1 so items are submitted in
									// list order; each stored string splits back into its four
									// fields, e.g. "S1,C01,R1,2" gives SCID S1, ItemCode C01,
									// reason R1 and Count 2.
									for (int i = 0; i < itemList.getCount(); i++) {
										if (selectedItems.containsKey(i)) {
											HashMap<String, Object> hashMap = new HashMap<String, Object>();
											String[] itemCSV = selectedItems
													.get(i).toString()
													.split(",");
											String itemSCID = itemCSV[0];
											String itemCode = itemCSV[1];
											// The reason is the code held when the row was
											// checked; changing the spinner afterwards does not
											// update rows already checked.
											String reasonCode = itemCSV[2];
											String itemCount = itemCSV[3];
											hashMap.put("SCID", itemSCID);
											hashMap.put("ItemCode",
													itemCode);
											hashMap.put("ReasonCode",
													reasonCode);
											hashMap.put("Count", itemCount);
											submitItems.add(hashMap);
										}
									}
									// The free text from the reason field is sent as a separate
									// argument from the per-item reason codes.
									submitPresent(reasonEdit.getText()
													.toString(),
											submitItems);
								}
							}
						, new OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
								}
							}
					);
				}
			}
		});
		countLayout.setOnClickListener(new OnClickListener() {
			// 只用于拦截事件
			@Override
			public void onClick(View v) {
			}
		});
		allCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all clears the map first. When checked it adds every row except SMItemFlg
				// 2 rows, using the current reasonCode; when unchecked it clears every flag and
				// leaves the map empty.
				if (presentItems.size() != 0) {
					selectedItems.clear();
					if (allCheckBox.isChecked()) {
						for (int i = 0; i < presentItems.size(); i++) {
							if(presentItems.get(i).getSMItemFlg() != 2){
								selectedItems.put(i, presentItems.get(i).getSCID() + ","
										+ presentItems.get(i).getItemCode() + ","
										+ reasonCode + "," + presentItems.get(i).getCount());
								presentItems.get(i).setSelect(true);
							}

						}
					} else {
						for (int i = 0; i < presentItems.size(); i++) {
							presentItems.get(i).setSelect(false);
						}
					}

					presentAdapter.notifyDataSetChanged();
				}
			}
		});
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard for the count field, starts the slide-out, and hides the
				// panel right away.
				inputMethodManager.hideSoftInputFromWindow(
						presentItemCountEdit.getWindowToken(), 0);
				slideOut(countLayout);
				countLayout.setVisibility(View.GONE);
			}
		});
	}

	private void slideOut(View layout) {
		// Moves the view horizontally from its place to one full parent width to the right, over
		// 150 ms.
		slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		slideAnimation.setDuration(150);
		layout.startAnimation(slideAnimation);
	}

	/**
	 * 请求赠单菜品列表
	 */
	public void requestPresentList() {
		QueryBillRequest request = new QueryBillRequest("3");
		new ServiceClient(request, appSession, handler).sendRequest(this,
				new ServiceClient.ResponseListener() {
					@Override
					public void onSuccess(Element response) {
						// 避免产生多余数据
						selectedItems.clear();

						presentXml = XmlUtils.toXmlString(response);
						bindList();
					}

					@Override
					public void onError(boolean retry, Element response,
										IOException e) {
						// A message is shown only when retry is false; it is read from the
						// response's Msg element.
						if (!retry) {
							toast.showMessage(response
									.getElementsByTagName("Msg").item(0)
									.getTextContent());
						}
					}
				});
	}

	public void submitPresent(String reasonString,
							  ArrayList<HashMap<String, Object>> submitItems) {
		PresentItemRequest request = new PresentItemRequest(reasonString,
				submitItems);
		new ServiceClient(request, appSession, handler).sendRequest(this,
				new ServiceClient.ResponseListener() {
					@Override
					public void onSuccess(Element response) {
						// Shows the server's Msg text; dismissing that dialog closes the screen
						// with the slide transition.
						presentDialog.showMessage(response
								.getElementsByTagName("Msg").item(0)
								.getTextContent(), new OnClickListener() {
							@Override
							public void onClick(View v) {
								presentDialog.dismiss();
								finish();
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
					}

					@Override
					public void onError(boolean retry, Element response,
										IOException e) {
						if (!retry) {
							toast.showMessage(response
									.getElementsByTagName("Msg").item(0)
									.getTextContent());
						}
					}
				});
	}


	private class CheckListener implements OnClickListener {
		/*
		 * 选中/未选中菜品
		 */
		@Override
		public void onClick(View view) {
			// The holder was attached as the tag in convert; a view without one is ignored.
			CommonViewHolder holder = (CommonViewHolder) view.getTag();
			if (holder != null) {
				// The entry is removed and then re-added if still checked, so it is rebuilt with
				// the current reasonCode and count.
				if (selectedItems.containsKey(holder.getPosition())) {
					selectedItems.remove(holder.getPosition());
				}
				if (((CompoundButton) holder.findView(R.id.chkSelect)).isChecked()) {
					presentItems.get(holder.getPosition()).setSelect(true);
					selectedItems.put(holder.getPosition(), presentItems
							.get(holder.getPosition()).getSCID()
							+ ","
							+ presentItems.get(holder.getPosition())
							.getItemCode()
							+ ","
							+ reasonCode
							+ ","
							+ presentItems.get(holder.getPosition())
							.getCount());
				} else {
					presentItems.get(holder.getPosition()).setSelect(false);
				}

                // The select-all box ends up checked only when every row except SMItemFlg 2 rows
                // is selected; if every row has SMItemFlg 2, nothing is found unchecked and it is
                // checked.
                Boolean hasUnchecked = false;
				// 检查是否有未选中的菜品，据此设置全选按钮
                for (int i = 0; i < presentItems.size(); i++) {
                    if(presentItems.get(i).getSMItemFlg() != 2){
                        if (!presentItems.get(i).getSelect()){
                            hasUnchecked = true;    //有一个未选中，即返回true
                            break;
                        }
                    }
                }

				allCheckBox.setChecked(!hasUnchecked);
                presentAdapter.notifyDataSetChanged();
			}
		}
	}

}
