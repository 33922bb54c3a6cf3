/*
 * Shows the open bill of the session's current table and a set of function tiles split across two
 * drag grids. Tapping a tile opens another activity, slides in a panel, or sends a server request
 * through ServiceClient, and each request reports back through a ResponseListener. loadBill
 * fetches the bill XML, parseBillItems turns it into one map per item, and BillItemAdapter renders
 * those maps. The shared panelMode field records which action a panel or dialog was opened for,
 * and completeButton and backOneStep both branch on it. Edit mode swaps the grid click listeners
 * so tiles animate from one grid to the other, and the new layout is stored through
 * DragDataManager when edit mode ends.
 */
package cn.com.pelribex.canyin7.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.UpdateBillRemarksRequest;
import cn.com.pelribex.canyin7.request.GetLoginMsgRequest;
import cn.com.pelribex.canyin7.request.CommandRequest;
import cn.com.pelribex.canyin7.request.LklPrintOrderRequest;
import cn.com.pelribex.canyin7.request.PrintBillRequest;
import cn.com.pelribex.canyin7.request.TableTransferRequest;
import cn.com.pelribex.canyin7.request.QueryBillRequest;
import cn.com.pelribex.canyin7.request.UpdateBillRequest;
import cn.com.pelribex.canyin7.request.ChangePointRequest;
import cn.com.pelribex.canyin7.request.CloseBillRequest;
import cn.com.pelribex.canyin7.dragrid.DragGrid;
import cn.com.pelribex.canyin7.dragrid.ImageDragGrid;
import cn.com.pelribex.canyin7.dragrid.DragGridAdapter;
import cn.com.pelribex.canyin7.dragrid.DatabaseHelper;
import cn.com.pelribex.canyin7.dragrid.DragItem;
import cn.com.pelribex.canyin7.dragrid.DragDataManager;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.print.bean.GuestBillPrintBean;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.net.ServiceClient.ResponseListener;
import cn.com.pelribex.canyin7.server.addorder.AddOrderActivity;
import cn.com.pelribex.canyin7.server.pay.PreSettlementActivity;
import cn.com.pelribex.canyin7.server.table.activity.SelectTableActivity;
import cn.com.pelribex.canyin7.server.tablebusiness.RecallOrderActivity;
import cn.com.pelribex.canyin7.utils.InnerListView;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public class Mob_Server_Main extends TCSLActivity  {
	/**
	 * Static handle to the live instance. initLayout sets it and onDestroy resets it to null, so
	 * it is null before creation and after destruction.
	 */
	public static Activity currentActivity;
	/**
	 * The two tile grids. Outside edit mode both share itemClickListener; in edit mode a tap moves
	 * the tile to the other grid.
	 */
	private DragGrid userGrid;
	private ImageDragGrid otherGrid;
	private DragGridAdapter userGridAdapter;
	private DragGridAdapter otherGridAdapter;
	private Context context;
	private DatabaseHelper dragDataStore;
	private DragDataManager dragDataManager;

	/**
	 * Backing lists for the two grid adapters, replaced in initGrids by the lists read from
	 * DragDataManager.
	 */
	private ArrayList<DragItem> userItems = new ArrayList<DragItem>();
	private ArrayList<DragItem> otherItems = new ArrayList<DragItem>();

	private InnerListView billListView;
	/**
	 * One map per bill item, with the keys written in parseBillItems; loadBill replaces it with a
	 * new list on every successful response.
	 */
	private ArrayList<HashMap<String, Object>> billItems;
	private BillItemAdapter billAdapter;
	private Button clearRemarkButton;
	private ExpandClickListener expandClickListener;
	private LabelClickListener labelClickListener;
	private Button editButton;
	private TextView tipText;
	private TextView titleText;
	private Button stateButton;
	private Button tableStateButton;
	private Button completeButton;
	private TextView panelTitle;
	private EditText presentTableCode;
	private EditText peopleCount;
	private EditText targetTableCode;
	private Button remarkReturnButton;
	private Button remarkCompleteButton;
	private EditText allRemarkInput;
	private ListView remarkListView;
	private RemarkCheckListener remarkCheckListener;
	private RemarkCursorAdapter remarkAdapter;
	private LinearLayout mainPanel;
	private LinearLayout panelOne;
	private LinearLayout panelTwo;
	private LinearLayout remarkPanel;
	private TextView allRemarkView;
	private TextView allRemarkContent;
	private TextView allMoneyText;

	private ScrollView mainScroll;
	private PrintDispatcher printManager;

	private SingleButtonDialog messageDialog;
	private ConfirmDialog2 confirmDialog;
	private ConfirmDialog loadingDialog;

	/**
	 * Codes (the _id column) of the remark rows that are ticked. It is recreated empty each time
	 * the remark panel opens, and RemarkCursorAdapter reads it to restore check state on recycled
	 * rows.
	 */
	private ArrayList<String> selectedRemarks;

	private Animation panelAnimation;
	/**
	 * Root of the last print-data response; it must be set before printBill parses it.
	 */
	private Element billElement;
	/**
	 * Bill id taken from the BSID node of the last bill response. It stays empty if that node is
	 * absent and is sent by settleBill.
	 */
	private String billId = "";
	
	/**
	 * Position tapped in edit mode. The delayed runnables read this field rather than a local
	 * copy, so the value current after 50 ms is the one marked for removal.
	 */
	private int selectedIndex;
	/**
	 * Selects what completeButton, the target-table field and backOneStep do: 2 change seat, 3
	 * close table, 4 transfer, 5 whole-bill remark, 6 change people count; 9 is set at start and
	 * matches no case.
	 */
	private int panelMode;

	/**
	 * True while a tile move animation runs; both edit-mode listeners ignore taps during that
	 * time.
	 */
	boolean animating = false;
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper; every
	 * ServiceClient gets it to deliver its callbacks.
	 */
	private Handler handler = new Handler();

	private Cursor remarkCursor;
	/**
	 * Opened in initLayout from the session and closed in finish, together with remarkCursor.
	 */
	private cn.com.pelribex.canyin7.database.DatabaseHelper database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mob_server_main);

		// Views must be bound before initLayout sizes the list and fills the title, and listeners
		// are attached last, once every field they touch is set.
		bindViews();
		initLayout();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		// Clear the static handle first so nothing reaches this instance while it is being torn
		// down, then release the print dispatcher created in initLayout.
		currentActivity = null;
		printManager.release();
		super.onDestroy();
	}

	/**
	 * Loads the stored tile layout, wires an adapter to each grid and puts both grids into normal
	 * (non-edit) click mode.
	 */
	private void initGrids() {
		context = this;

		dragDataStore = new DatabaseHelper(context);
		dragDataManager = DragDataManager.getInstance(dragDataStore);
		// The casts need the manager to return ArrayList instances; any other List type would
		// throw ClassCastException here.
		userItems = (ArrayList<DragItem>) dragDataManager.getUserItems();
		otherItems = (ArrayList<DragItem>) dragDataManager.getOtherItems();

		userGridAdapter = new DragGridAdapter(this, userItems);
		userGrid.setAdapter(userGridAdapter);

		otherGridAdapter = new DragGridAdapter(this, otherItems);
		otherGrid.setAdapter(otherGridAdapter);

		// Both grids start with the shared action listener; the edit button swaps in
		// editClickListener and otherClickListener.
		otherGrid.setOnItemClickListener(itemClickListener);
		userGrid.setOnItemClickListener(itemClickListener);
		// The tip is shown only while edit mode is on.
		tipText.setVisibility(View.GONE);
	}

	/**
	 * Asks the server for print data for the current table, with "3" as the first argument, and
	 * prints it locally when the response arrives.
	 */
	private void requestPrintBill() {
		LklPrintOrderRequest request = new LklPrintOrderRequest(
				"3", "", "", appSession.getTableCode());
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element root) {
						// Stored in the field because printBill reads the bill from billElement,
						// not from a parameter.
						billElement = root;
						printBill();
					}

					@Override
					public void onError(boolean retry, Element element,
							IOException error) {
						// The loading dialog is dismissed on every error, and the server's Msg
						// text is shown only when retry is false.
						loadingDialog.dismiss();
						if (!retry) {
							loadingDialog.showMessage(element
									.getElementsByTagName("Msg").item(0)
									.getTextContent());
						}
					}
				});
	}

	/**
	 * Converts the stored response into a guest bill bean and hands it to the print dispatcher;
	 * the callback turns success, cancel and error into dialogs.
	 */
	private void printBill() {
		GuestBillPrintBean bill = XmlPrintParser.parseGuestBill(billElement);

		printManager.printGuestBill(bill, new PrintCallback() {
			@Override
			public void onSuccess() {
				loadingDialog.showMessage(getResources().getString(
						R.string.print_success));
			}

			@Override
			public void onCancel() {
				loadingDialog.showMessage(getResources().getString(
						R.string.print_not_support));
			}

			@Override
			public void onError(final BasePrinter printer, String message) {
				// On a printer error the confirm dialog's first button retries on the same printer
				// instance that failed; the second button only closes the dialog.
				confirmDialog.setContent(message, new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						printer.retry();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Same flow as requestPrintBill, but it fetches the print data with the "LklPrintGesutBill"
	 * command; printGestureBill is chosen when the session is in Lkl print mode.
	 */
	private void printGestureBill() {
		CommandRequest request = new CommandRequest("LklPrintGesutBill");
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element root) {
						billElement = root;
						printBill();
					}

					@Override
					public void onError(boolean retry, Element element,
							IOException error) {
						if (!retry) {
							loadingDialog.showMessage(element
									.getElementsByTagName("Msg").item(0)
									.getTextContent());
						}
					}
				});
	}

	/**
	 * Clears the "new" marker on a tile only when its flag is 1. It writes to the store first and
	 * then updates the in-memory item. Both adapters are refreshed because the tile may be in
	 * either grid; for any other flag value nothing happens.
	 */
	private void clearNewFlag(DragItem item) {
		if (item.getNewFlag() == 1) {
			dragDataManager.clearNewFlag(item.getId());
			item.setNewFlag(0);
			userGridAdapter.refresh();
			otherGridAdapter.refresh();
		}
	}

	/** 
	 * 条目移动动画 
	 */
	private void animateItemMove(View itemView, int[] startLocation,
			int[] endLocation, final DragItem item,
			final GridView spareGridView) {
		// Moves a snapshot of the tapped tile across an overlay added to the window's decor view,
		// so the copy draws above both grids; the translation runs from startLocation to
		// endLocation over 300 ms.
		int[] locationOnScreen = new int[2];
		itemView.getLocationInWindow(locationOnScreen);
		final ViewGroup moveLayer = createOverlayLayer();
		final View launcherView = placeViewAt(moveLayer, itemView,
				locationOnScreen);

		TranslateAnimation transAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		transAnimation.setDuration(300);

		AnimationSet animationSet = new AnimationSet(true);
		// The snapshot is not meant to rest at the end point, because onAnimationEnd removes it
		// and reveals the real tile in the destination grid instead.
		animationSet.setFillAfter(false);
		animationSet.addAnimation(transAnimation);
		launcherView.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// spareGridView is the grid the tile came from. The destination's hidden last slot
				// is revealed, and the source drops the position that was marked with
				// setRemovePosition before the animation.
				moveLayer.removeView(launcherView);

				if (spareGridView == userGrid) {
					otherGridAdapter.setLastItemVisible(true);
					otherGridAdapter.notifyDataSetChanged();

					userGridAdapter.removeMarkedItem();
				} else {
					userGridAdapter.setLastItemVisible(true);
					userGridAdapter.notifyDataSetChanged();

					otherGridAdapter.removeMarkedItem();
				}
				// Reset only here, so taps stay blocked from the moment the animation starts until
				// the swap between the grids is finished.
				animating = false;
			}
		});

	}

	/**
	 * Adds the view to the overlay and positions it through margins. Because the overlay fills the
	 * decor view, the x and y margins behave like window coordinates.
	 */
	private View placeViewAt(ViewGroup parent, View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		parent.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * A match-parent LinearLayout added on top of the decor view, used as a free layer for the
	 * moving snapshot.
	 */
	private ViewGroup createOverlayLayer() {
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		LinearLayout layerLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layerLayout.setLayoutParams(layoutParams);
		decorView.addView(layerLayout);
		return layerLayout;
	}

	/** 
	 * 获得view截图 
	 */
	private ImageView snapshotView(View view) {
		// Drops any stale cache before rebuilding it. The bitmap is copied because disabling the
		// drawing cache discards the cached bitmap.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);

		ImageView snapshot = new ImageView(this);
		snapshot.setImageBitmap(bitmap);
		return snapshot;
	}

	/**
	 * Wipes the stored layout, then writes both grids in the adapters' current order; it runs when
	 * the edit button leaves edit mode.
	 */
	private void saveDragState() {
		dragDataManager.deleteAll();
		dragDataManager.saveUserItems(userGridAdapter.getItems());
		dragDataManager.saveOtherItems(otherGridAdapter.getItems());
	}

	/**
	 * Edit-mode tap on a tile in userGrid: the tile is appended to otherGrid and animated there
	 * from its old spot.
	 */
	private AdapterView.OnItemClickListener editClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			selectedIndex = position;

			if (animating) {
				return;
			}

			final ImageView snapshot = snapshotView(view);

			if (null == snapshot)
				return;

			// The start point of the animation is the tile's text view, not the whole cell.
			TextView textView = (TextView) view
					.findViewById(R.id.text_item);
			final int[] location = new int[2];
			textView.getLocationInWindow(location);

			DragGridAdapter dragAdapter = (DragGridAdapter) parent
					.getAdapter();

			final DragItem dragItem = dragAdapter.getDragItem(position);

			// The tile is added to the destination hidden, so the grid already has a laid-out slot
			// that can serve as the animation target.
			otherGridAdapter.setLastItemVisible(false);
			otherGridAdapter.addItem(dragItem);

			// The 50 ms delay gives the destination grid time to lay out the new child before its
			// window position is read. If reading it throws, the exception is printed and no
			// animation runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						int[] toLocation = new int[2];
						// The last visible position is used as the child index of the newly
						// appended slot.
						int index = otherGrid.getLastVisiblePosition();
						otherGrid.getChildAt(index).getLocationInWindow(
								toLocation);
						animateItemMove(snapshot, location, toLocation,
								dragItem, userGrid);

						// Marks the source position; the removal happens later, in onAnimationEnd.
						userGridAdapter.setRemovePosition(selectedIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
		}
	};

	/**
	 * Mirror of editClickListener for taps on otherGrid: the tile is appended to userGrid and
	 * animated there.
	 */
	private AdapterView.OnItemClickListener otherClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			selectedIndex = position;

			if (animating)
				return;

			final ImageView snapshot = snapshotView(view);

			if (null == snapshot)
				return;

			TextView textView = (TextView) view
					.findViewById(R.id.text_item);
			final int[] location = new int[2];
			textView.getLocationInWindow(location);

			DragGridAdapter dragAdapter = (DragGridAdapter) parent
					.getAdapter();

			final DragItem dragItem = dragAdapter.getDragItem(position);

			userGridAdapter.setLastItemVisible(false);
			userGridAdapter.addItem(dragItem);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						int[] toLocation = new int[2];
						int index = userGrid.getLastVisiblePosition();
						userGrid.getChildAt(index).getLocationInWindow(
								toLocation);
						animateItemMove(snapshot, location, toLocation,
								dragItem, otherGrid);

						otherGridAdapter.setRemovePosition(selectedIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
		}
	};

	/**
	 * Normal-mode action dispatch keyed on the tile id. Every branch, including unknown ids,
	 * clears the tile's "new" marker first.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DragItem dragItem = null;

			// This listener serves both grids; both use a DragGridAdapter.
			try {
				dragItem = ((DragGridAdapter) parent.getAdapter()).getDragItem(position);
			} catch (Exception e) {
				dragItem = ((DragGridAdapter) parent.getAdapter()).getDragItem(position);
			}

			if (dragItem.getId() == 1) { // "点菜"
				clearNewFlag(dragItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, AddOrderActivity.class);
				// iType 2 is passed to the order screen. It is started without a result, so no
				// bill reload follows when it returns.
				intent.putExtra("iType", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (dragItem.getId() == 2) {	//"结算"
				clearNewFlag(dragItem);
				//防止重复快速点击
				if(!RepeatCallGuard.isRepeatedCall(1000)) {
					settleBill();
				}
			} else if (dragItem.getId() == 3) {	//"催菜/加菜"
				clearNewFlag(dragItem);
				Intent intent = new Intent();
				intent.putExtra("Type", "Urge");
				intent.setClass(Mob_Server_Main.this, Mob_UrgeDish_RiseDish.class);
				// Request code 3 makes onActivityResult reload the bill whatever result comes
				// back; tiles 4 and 5 use the same code.
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (dragItem.getId() == 4) {	//"退菜"
				clearNewFlag(dragItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, RecallOrderActivity.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (dragItem.getId() == 5) {	//"赠送出品"
				clearNewFlag(dragItem);
				Intent intent = new Intent();
				intent.setClass(Mob_Server_Main.this, Mob_Present_Order.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if(dragItem.getId() == 10) { //"客单打印"
				clearNewFlag(dragItem);
				confirmDialog.setContent(
						getResources().getString(R.string.PrintBill),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								//防止重复快速点击
								if(!RepeatCallGuard.isRepeatedCall(1000)) {
									// Prints on the device when the dispatcher supports printing
									// and the session version is not "1.1.45". Otherwise it asks
									// the server to print through requestCallService.
									if (printManager.isSupported()&&!appSession.getVersion().equals("1.1.45")) {
										if (appSession.isLklPrintMode()) {
											printGestureBill();
										} else {
											requestPrintBill();
										}
									} else {
										requestCallService(appSession.getTableCode());
									}
								}
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
			} else if(dragItem.getId() == 11) { //"更换客位"
				clearNewFlag(dragItem);
				// Opens the shared panel in seat-change mode. Only panelOne (present and target
				// table) is shown, and the target is cleared so an old choice is not resubmitted.
				panelTitle.setText("更换客位");
				targetTableCode.setText("");
				panelMode = 2;

				mainPanel.setVisibility(View.VISIBLE);
				panelOne.setVisibility(View.VISIBLE);
				panelTwo.setVisibility(View.GONE);
				slideIn(mainPanel);
			} else if(dragItem.getId() == 12) { //"关台"
				clearNewFlag(dragItem);
				confirmDialog.setContent(
						getResources().getString(R.string.CloseTable),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								//防止重复快速点击
								if(!RepeatCallGuard.isRepeatedCall(1000)) {
									// Set before the request so that backOneStep, after the
									// success dialog, finishes the activity.
									panelMode = 3;
									closeTable(appSession.getTableCode());
								}
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
			} else if(dragItem.getId() == 13) { //"整单备注"
				clearNewFlag(dragItem);
				// Mode 5 makes backOneStep close only the remark panel after a successful submit.
				panelMode = 5;
				
				remarkPanel.setVisibility(View.VISIBLE);
				slideIn(remarkPanel);
				// Reset before the list is built, so every row binds unchecked.
				selectedRemarks = new ArrayList<String>();
				loadRemarkList();
			} else if(dragItem.getId() == 14) { //"修改开单"
				clearNewFlag(dragItem);
				panelTitle.setText("修改开单");
				// Mode 6 uses panelTwo (people count); completeButton then sends
				// changePeopleCount.
				panelMode = 6;
				
				mainPanel.setVisibility(View.VISIBLE);
				panelTwo.setVisibility(View.VISIBLE);
				panelOne.setVisibility(View.GONE);
				slideIn(mainPanel);
			} else {
				clearNewFlag(dragItem);
			}
		}
	};

	/**
	 * Looks up every view field from the layout set in onCreate; this must run after
	 * setContentView or every lookup returns null.
	 */
	private void bindViews() {
		userGrid = (DragGrid) findViewById(R.id.userGridView);
		otherGrid = (ImageDragGrid) findViewById(R.id.otherGridView);
		billListView = (InnerListView) findViewById(R.id.lvItemList);
		allRemarkView = (TextView) findViewById(R.id.tvAllRemark);
		allRemarkContent = (TextView) findViewById(R.id.tvAllRemarkText);
        allMoneyText = (TextView) findViewById(R.id.tvAllMoney);

		mainScroll = (ScrollView) findViewById(R.id.sv_main);

		editButton = (Button) findViewById(R.id.btn_edit);
		tipText = (TextView) findViewById(R.id.tv_tip);
		titleText = (TextView) findViewById(R.id.tvTitile);
		stateButton = (Button) findViewById(R.id.btnTableState);
		tableStateButton = (Button) findViewById(R.id.btnPanelReturn);
		completeButton = (Button) findViewById(R.id.btnComplete);
		mainPanel = (LinearLayout) findViewById(R.id.llPanel);
		panelTitle = (TextView) findViewById(R.id.tvTitle);
		panelOne = (LinearLayout) findViewById(R.id.llPanelOne);
		presentTableCode = (EditText) findViewById(R.id.edtPresentTableCode);
		targetTableCode = (EditText) findViewById(R.id.edtTargetTableCode);
		panelTwo = (LinearLayout) findViewById(R.id.llPanelTwo);
		peopleCount = (EditText) findViewById(R.id.edtPeopleCount);
		remarkReturnButton = (Button) findViewById(R.id.btnRemarkReturn);
		remarkCompleteButton = (Button) findViewById(R.id.btnRemarkComplete);
		remarkPanel = (LinearLayout) findViewById(R.id.llAllRemark);
		allRemarkInput = (EditText) findViewById(R.id.edtAllRemark);
		remarkListView = (ListView) findViewById(R.id.lvAllRemark);
		clearRemarkButton = (Button) findViewById(R.id.btnDelAllRemark);
	}

	/**
	 * Sizes the bill list to the visible window, creates the dialogs, fills the header, loads the
	 * grids and the bill, and sets up printing.
	 */
	private void initLayout() {
		int statusBarHeight = 0;
		// Reads the status bar height from the platform's internal dimen class through reflection;
		// if any step throws, the height stays 0.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int sysId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(sysId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 动态计算listView高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int contentViewHeight = frame.height();
		// Example: if the frame is 1280 px high, the status bar 50 px and dpToPx(218) returns 436,
		// the list gets 1280 - 50 - 436 = 794 px.
		int billHeight = contentViewHeight
				- statusBarHeight
				- ScreenMetrics.getInstance()
						.dpToPx(218);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) billListView
				.getLayoutParams();
		params.height = billHeight;
		billListView.setLayoutParams(params);

		loadingDialog = new ConfirmDialog(this);
		messageDialog = new SingleButtonDialog(this);
		confirmDialog = new ConfirmDialog2(this);

		currentActivity = this;

		titleText.setText(getResources().getString(R.string.BookedTable) + " "
				+ appSession.getTableName());
		// Opened here and closed in finish; loadRemarkList queries it for the remark list.
		database = appSession.getDataDb(this);
		presentTableCode.setText(appSession.getTableCode());
		// initGrids hides tipText, so it needs bindViews to have run already.
		initGrids();
		panelMode = 9;
		// loadBill is asynchronous; the list fills when its onSuccess callback runs.
		loadBill();
		// onDestroy and onActivityResult both use printManager, so it must exist before any result
		// can arrive.
		printManager = new PrintDispatcher(appSession.getEquipment());
		printManager.initialize(this);
	}

	private void bindListeners() {
		expandClickListener = new ExpandClickListener();
		labelClickListener = new LabelClickListener();

		editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The mode is read from the button's own label: "编辑" enters edit mode and any
				// other label leaves it.
				if (editButton.getText().equals("编辑")) {
					otherGrid.setOnItemClickListener(otherClickListener);
					userGrid.setOnItemClickListener(editClickListener);
					userGrid.setDragEnabled(true);
					otherGrid.setEditMode(true);
					tipText.setVisibility(View.VISIBLE);
					editButton.setText("完成");
				} else {
					otherGrid.setOnItemClickListener(itemClickListener);
					userGrid.setOnItemClickListener(itemClickListener);
					// The new layout is saved only on leaving edit mode, so the tiles return to
					// normal click handling and the store matches what is on screen.
					saveDragState();

					userGrid.setDragEnabled(false);
					otherGrid.setEditMode(false);
					tipText.setVisibility(View.GONE);
					editButton.setText("编辑");
				}
			}
		});

		remarkCheckListener = new RemarkCheckListener();
		// The empty listener makes the panel clickable, so taps on it are consumed and do not
		// reach the grids underneath.
		mainPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Closes the shared panel without sending anything; panelMode keeps its value.
		tableStateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slideOut(mainPanel);
				mainPanel.setVisibility(View.GONE);
			}
		});
		completeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loaded on each press and used to shake whichever required field is empty.
				panelAnimation = AnimationUtils.loadAnimation(
						Mob_Server_Main.this, R.anim.shake_x);
				// Only modes 2, 4 and 6 submit from this button. A blank field shakes instead of
				// sending, and a guarded call within 1000 ms is dropped.
				switch(panelMode) {
				case 2:
					if(targetTableCode.getText().toString().trim().equals("")) {
						targetTableCode.startAnimation(panelAnimation);
					} else {
						if(!RepeatCallGuard.isRepeatedCall(1000))
							changeTable(appSession.getTableCode(),
									targetTableCode.getText().toString().trim());
					}
					break;
				case 4:
					if(targetTableCode.getText().toString().trim().equals("")) {
						targetTableCode.startAnimation(panelAnimation);
					} else {
						if(!RepeatCallGuard.isRepeatedCall(1000))
							transferTable(
								appSession.getTableCode(),
								targetTableCode.getText().toString().trim());
					}
					break;
				case 6:
					if(peopleCount.getText().toString().trim().equals("")) {
						peopleCount.startAnimation(panelAnimation);
					} else {
						if(!RepeatCallGuard.isRepeatedCall(1000))
							changePeopleCount(
								appSession.getTableCode(),
								peopleCount.getText().toString().trim());
					}
					break;
				}
			}
		});
		// Opens the table picker only in modes 2 and 4 and passes "Cha" or "Tra" as Type. Its
		// result, with request code 1, fills this field in onActivityResult.
		targetTableCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(panelMode == 2) {
					intent.putExtra("Type", "Cha");
				} else if(panelMode == 4) {
					intent.putExtra("Type", "Tra");
				} else {
					return;
				}
				//防止重复快速点击
				if(!RepeatCallGuard.isRepeatedCall(1000)) {
					intent.setClass(Mob_Server_Main.this, SelectTableActivity.class);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		
		remarkPanel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		remarkReturnButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				slideOut(remarkPanel);
				remarkPanel.setVisibility(View.GONE);
			}
		});

		// Joins the names of the ticked remarks in cursor order, then appends the free text.
		// Example: ticked rows named A and C plus input "x" give "A,C,x". An empty result sends
		// nothing.
		remarkCompleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String remarkString = "";

				for(int i = 0; i < remarkCursor.getCount(); i++) {
					remarkCursor.moveToPosition(i);
					if(selectedRemarks.contains(
							remarkCursor.getString(remarkCursor.getColumnIndex("_id")))) {
						if(remarkString.length() == 0) {
							remarkString = 
									remarkCursor.getString(remarkCursor.getColumnIndex("cName"));
						} else {
							remarkString += "," + 
									remarkCursor.getString(remarkCursor.getColumnIndex("cName"));
						}
						
					}
				}
				if(allRemarkInput.getText().length() > 0) {
					if(remarkString.length() == 0) {
						remarkString = allRemarkInput.getText().toString();
					} else {
						remarkString += "," + allRemarkInput.getText().toString();
					}
				}

				if(remarkString.length() > 0 && !RepeatCallGuard.isRepeatedCall(1000)) {
					submitRemarks(appSession.getTableCode(), remarkString);
				}
			}
		});

		// The clear button is visible exactly when the free-text remark is non-empty, and it is
		// updated on every edit.
		allRemarkInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(
					CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					hideClearButton();
				} else {
					showClearButton();
				}
			}

			@Override
			public void beforeTextChanged(
					CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearRemarkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				allRemarkInput.setText("");
				hideClearButton();
			}
		});
		// Leaves the screen with the same backward transition as the back key.
		stateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		// The print dispatcher gets the first look at every result; if it handles one, the codes
		// below are skipped.
		if (printManager.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 1: {
			if(resultCode == RESULT_OK) {
				// Code 1 comes from SelectTableActivity; on success the picked TableCode extra
				// fills the target field.
				targetTableCode.setText(
						data.getSerializableExtra("TableCode").toString());
			}
			break;
		}
		
		case 2: {	//点菜或结算成功后，回到主界面
			if(resultCode == RESULT_OK) {
				finish();
				overridePendingTransition(
						R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		}
		
		// Code 3 comes from the urge, recall and present screens; the bill is reloaded whatever
		// the result code.
		case 3: {
			loadBill();
			break;
		}
		}
	}

	protected void hideClearButton() {
		clearRemarkButton.setVisibility(View.GONE);
	}

	protected void showClearButton() {
		clearRemarkButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the view in from one parent width to the left over 150 ms; the result is kept in
	 * panelAnimation.
	 */
	private void slideIn(View v) {
		panelAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		panelAnimation.setDuration(150);
		v.startAnimation(panelAnimation);
	}

	/**
	 * Slides the view out one parent width to the right over 150 ms.
	 */
	private void slideOut(View v) {
		panelAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		panelAnimation.setDuration(150);
		v.startAnimation(panelAnimation);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes the topmost open panel (remark panel first, then the main panel) and
		// consumes the key; with no panel open it finishes the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.
				KEYCODE_BACK) {
			if (remarkPanel.getVisibility() == View.VISIBLE) {
				slideOut(remarkPanel);
				remarkPanel.setVisibility(View.GONE);
				return true;
			} else if (mainPanel.getVisibility() == View.VISIBLE) {
				slideOut(mainPanel);
				mainPanel.setVisibility(View.GONE);
				return true;
			} else {	
				finish();
				overridePendingTransition(
						R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		// The remark cursor exists only after the remark panel has been opened, hence the null
		// check; the database was opened in initLayout.
		if (null != remarkCursor) {
			remarkCursor.close();
			remarkCursor = null;
		}
		database.close();
		super.finish();
	}

	/**
	 * Builds the whole-bill remark list from the local table. cCode is aliased to _id because
	 * cursor adapters require an _id column, and cRemark is aliased to cName to match the from
	 * array.
	 */
	private void loadRemarkList() {
		String[] columns = {
			"cName"
		};
		int[] ids = {
			R.id.tvName
		};

		String remarkSql = 
				"SELECT cCode as _id," + 
				"cRemark as cName " +
				"FROM [TCB_FullBillRemark]";
		remarkCursor = database.query(remarkSql, null);
		remarkAdapter = new RemarkCursorAdapter(this,
				R.layout.mob_list_request_checkbox,
				remarkCursor, columns, ids);
		remarkListView.setAdapter(remarkAdapter);
	}

	/**
	 * Row view holder. position is rewritten on every getView so the shared listeners act on the
	 * row the view currently shows, and expanded copies the row's isOpen value.
	 */
	public final class BillItemHolder {
		public TextView nameView;
		public TextView priceView;
		public TextView countView;
		public TextView totalView;
		private TextView requestView;
		private LinearLayout clickPanel;
		public LinearLayout detailPanel;
		public boolean expanded = false;
		public int position = 0;
	}

	/**
	 * Toggles expansion in the data map, not on the view, so the state survives view recycling;
	 * notifyDataSetChanged redraws the rows from isOpen.
	 */
	private class ExpandClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			BillItemHolder tag = (BillItemHolder) v.getTag();

			if (null != tag) {
				billItems.get(tag.position).put("isOpen", !tag.expanded);
				
				billAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * A tap on the item name is forwarded to the row's click panel, so it expands or collapses the
	 * row the same way.
	 */
	private class LabelClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			BillItemHolder tag = (BillItemHolder) v.getTag();

			if (null != tag) {
				tag.clickPanel.performClick();
			}
		}
	}

	/**
	 * Adapter over billItems. getItem returns the position itself and getItemId is always 0.
	 */
	public class BillItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> items;

		public BillItemAdapter(
				Context context, ArrayList<HashMap<String, Object>> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BillItemHolder holder;

			if (null == convertView) {
				holder = new BillItemHolder();

				// Inflated without a parent and tagged with its holder so a recycled view skips
				// the lookups.
				convertView = inflater.inflate(
						R.layout.mob_list_bill_info, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.tvPrice);
				holder.countView = (TextView) convertView
						.findViewById(R.id.tvCount);
				holder.totalView = (TextView) convertView
						.findViewById(R.id.tvAllMoney);
				holder.requestView = (TextView) convertView
						.findViewById(R.id.tvRequest);
				holder.clickPanel = (LinearLayout) convertView
						.findViewById(R.id.llPanel);
				holder.detailPanel = (LinearLayout) convertView
						.findViewById(R.id.llPanelInfo);
				convertView.setTag(holder);
			} else {
				holder = (BillItemHolder) convertView.getTag();
			}
			holder.position = position;
			
			holder.nameView.setText((String) items.get(position).get("Name"));
			// 名称后附加规格，套餐明细项前加 " >"
			String sizeName = (String) items.get(position).get("SizeName");
			String sizeID = (String) items.get(position).get("SizeID");
			// SMItemFlg must be numeric text, or Integer.valueOf throws NumberFormatException;
			// getAttribute yields an empty string for a missing attribute.
			int SMItemFlg = Integer.valueOf((String)items.get(position).get("SMItemFlg"));
			// Example: Name "Rice", SizeID "3", SizeName "Large", SMItemFlg "2" gives "
			// >Rice_Large"; with SizeID "-1" and SMItemFlg "1" it gives just "Rice".
			if (sizeID.equals("-1")) {
				if (SMItemFlg == 2) {
					holder.nameView.setText(" >"+(String) items.get(position).get("Name"));
				}else {
					holder.nameView.setText((String) items.get(position).get("Name"));
				}
			}else {
				if (SMItemFlg == 2) {
					holder.nameView.setText(" >"+(String) items.get(position).get("Name")+"_"+sizeName);
				}else {
					holder.nameView.setText((String) items.get(position).get("Name")+"_"+sizeName);
				}
			}
			
			// Price and unit are shown as "Price/UnitName", for example "12.00/plate".
			holder.priceView.setText(String.format(
					"%s/%s",
					(String) items.get(position).get("Price"),
					(String) items.get(position).get("UnitName")));
			holder.countView.setText(
					(String) items.get(position).get("Count"));
			holder.totalView.setText(String.format(
					"%s",
					(String) items.get(position).get("AlMoney")));
			holder.requestView.setText(
					(String) items.get(position).get("cRequestText"));
			// Every map needs an isOpen Boolean; parseBillItems sets it to false and
			// ExpandClickListener flips it.
			holder.expanded = (Boolean) items.get(position).get("isOpen");
			if (holder.expanded) {
				holder.detailPanel.setVisibility(View.VISIBLE);
			} else {
				holder.detailPanel.setVisibility(View.GONE);
			}

			holder.clickPanel.setTag(holder);
			holder.clickPanel.setOnClickListener(expandClickListener);
			
			holder.nameView.setTag(holder);
			holder.nameView.setOnClickListener(labelClickListener);
			return convertView;
		}
	}

	/**
	 * Keeps selectedRemarks in step with the checkboxes. The code is read from the sibling tvCode,
	 * so each checkbox's parent must be a RelativeLayout. Codes are added without duplicates.
	 */
	private class RemarkCheckListener
			implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(
				CompoundButton buttonView, boolean isChecked) {
			String code = ((TextView) ((RelativeLayout) buttonView.getParent())
					.findViewById(R.id.tvCode)).getText().toString();

			if (isChecked) {
				if (!selectedRemarks.contains(code)) {
					selectedRemarks.add(code);
				}
			} else {
				if (selectedRemarks.contains(code)) {
					selectedRemarks.remove(code);
				}
			}
		}
	}

	/**
	 * Binds each remark row and restores its check state from selectedRemarks.
	 */
	public class RemarkCursorAdapter extends SimpleCursorAdapter {
		private LayoutInflater inflater;

		public RemarkCursorAdapter(
				Context context, int layout,
				Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			LinearLayout container = null;
			if (null == view) {
				container = (LinearLayout) inflater.inflate(
						R.layout.mob_list_request_checkbox, null);
			} else {
				container = (LinearLayout) view;
			}
			TextView codeText = (TextView) container.findViewById(
					R.id.tvCode);
			TextView nameText = (TextView) container.findViewById(
					R.id.tvName);
			CheckBox checkBox = (CheckBox) container.findViewById(
					R.id.chkRequest);

			nameText.setText(cursor.getString(cursor.getColumnIndex("cName")));
			// tvCode is set before setChecked. If a recycled checkbox's listener fires, it reads
			// the new row's code, and the state it reports already matches selectedRemarks, so the
			// set is unchanged.
			codeText.setText(
					cursor.getString(cursor.getColumnIndex("_id")));
			checkBox.setChecked(selectedRemarks.contains(
					cursor.getString(cursor.getColumnIndex("_id"))));
			checkBox.setOnCheckedChangeListener(remarkCheckListener);
		}
	}

	/**
	 * Reads every child of the first ItemList element as one bill item. Each child must be an
	 * Element, so whitespace text nodes between items would throw ClassCastException.
	 */
	private void parseBillItems(ArrayList<HashMap<String, Object>> billItems,
			String xmlString) {
		Element root = XmlUtils.parseDocument(xmlString)
				.getDocumentElement();
		Node itemListNode = root.getElementsByTagName(
				"ItemList").item(0);
		NodeList items = itemListNode.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			Element node = (Element) items.item(i);

			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("Name", node.getAttribute("Name"));
			item.put("Price", node.getAttribute("Price"));
			item.put("Count", node.getAttribute("Count"));
			item.put("CSQty", "0");
			item.put("AlMoney", node.getAttribute("AlMoney"));

			// The three attributes are joined with spaces. If all are empty the result trims to
			// "", and "无" is shown instead.
			String cRequestText = node.getAttribute("cRequestText")
					+ " " + node.getAttribute("ProfMode")
					+ " " + node.getAttribute("ServInfo");
			if (cRequestText.trim().equals("")) {
				cRequestText = "无";
			}
			item.put("cRequestText", cRequestText);
			item.put("isOpen", false);
			item.put("UnitName", node.getAttribute("UnitName"));
			item.put("SizeName", node.getAttribute("SizeName"));
			item.put("SizeID", node.getAttribute("SizeID"));
			item.put("SMItemFlg", node.getAttribute("SMItemFlg"));
			billItems.add(item);
		}
	}

	/**
	 * Asks the server for the current bill with "0" and rebuilds the total, the whole-bill remark
	 * and the item list from the response.
	 */
	public void loadBill() {
		QueryBillRequest request = new QueryBillRequest("0");
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element root) {
						// An empty FullRemark hides its label with INVISIBLE, so the line keeps
						// its space in the layout.
						if("".equals(root.getElementsByTagName(
								"FullRemark").item(0).getTextContent())) {
							allRemarkContent.setVisibility(View.INVISIBLE);
						} else {
							allRemarkContent.setVisibility(View.VISIBLE);
						}
						allRemarkView.setText(root.getElementsByTagName(
								"FullRemark").item(0).getTextContent());
						// BSID is optional; when it is absent, billId keeps its previous value.
						Node bsidNode = root.getElementsByTagName(
								"BSID").item(0);
						if(null != bsidNode) {
							billId = bsidNode.getTextContent();
						}
						allMoneyText.setText(getResources().getString(
								R.string.AllMoney) + "\uffe5" + 
										root.getElementsByTagName(
												"AllMoney").item(0)
										.getTextContent());
						billItems = new ArrayList<HashMap<String, Object>>();

						// The root is serialised and parsed again, so parseBillItems works on a
						// new document made from the same XML.
						parseBillItems(billItems, XmlUtils.toXmlString(root));

						billAdapter = new BillItemAdapter(
								Mob_Server_Main.this,
								billItems);

						billListView.setAdapter(billAdapter);
						// Both callbacks reset the scroll position, so the screen starts at the
						// top after every load.
						mainScroll.scrollTo(0, 0);
					}

					@Override
					public void onError(boolean retry,
							Element element, IOException error) {
						if (!retry) {
							loadingDialog.showMessage(
									element.getElementsByTagName("Msg")
											.item(0).getTextContent());
						}
						
						mainScroll.scrollTo(0, 0);
					}
				});
	}
	
	/**
	 * Asks the server to print the table's bill and shows the server's Msg text in both the
	 * success and the error case.
	 */
	public void requestCallService(String tableCode) {
		PrintBillRequest request = new PrintBillRequest(tableCode);
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element root) {
						loadingDialog.showMessage(root.getElementsByTagName("Msg")
								.item(0).getTextContent());
					}

					@Override
					public void onError(boolean retry, Element element,
							IOException error) {
						if (!retry) {
							loadingDialog.showMessage(
									element.getElementsByTagName("Msg")
											.item(0).getTextContent());
						}
					}
				});
	}
	
	/**
	 * Sends the close request. After the success message is acknowledged, backOneStep runs, and
	 * since panelMode is 3 the activity finishes.
	 */
	public void closeTable(String tableCode) {
		CloseBillRequest request = new CloseBillRequest(tableCode);
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element root) {
						messageDialog.showMessage(root
								.getElementsByTagName("Msg")
								.item(0).getTextContent(),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										messageDialog.dismiss();
										backOneStep();
									}
								});
					}

					@Override
					public void onError(boolean retry, Element element,
							IOException error) {
						if (!retry) {
							loadingDialog.showMessage(
									element.getElementsByTagName("Msg")
											.item(0).getTextContent());
						}
					}
				});
	}
	
	/**
	 * Moves the bill to another table. The server's message is shown, and acknowledging it
	 * finishes the activity through mode 2.
	 */
	public void changeTable(String oldTableCode, String newTableCode) {
		ChangePointRequest request = new ChangePointRequest(oldTableCode, newTableCode);
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element root) {
						messageDialog.showMessage(root
								.getElementsByTagName("Msg")
								.item(0).getTextContent(),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										messageDialog.dismiss();
										backOneStep();
									}
								});
					}
					
					@Override
					public void onError(boolean retry, Element element,
							IOException error) {
						if (!retry) {
							loadingDialog.showMessage(
									element.getElementsByTagName("Msg")
											.item(0).getTextContent());
						}
					}
				});
	}
	
	/**
	 * Updates the table's people count, passing false as the third argument. Acknowledging the
	 * result closes the shared panel through mode 6.
	 */
	public void changePeopleCount(String tableCode, String peopleCount) {
		UpdateBillRequest request = new UpdateBillRequest(
				tableCode, peopleCount, false);
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element root) {
						messageDialog.showMessage(root
								.getElementsByTagName("Msg")
								.item(0).getTextContent(),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										messageDialog.dismiss();
										backOneStep();
									}
								});
					}
					
					@Override
					public void onError(boolean retry, Element element,
							IOException error) {
						if (!retry) {
							loadingDialog.showMessage(
									element.getElementsByTagName("Msg")
											.item(0).getTextContent());
						}
					}
				});
	}
	
	/**
	 * Transfers the bill to another table; on acknowledgement mode 4 finishes the activity.
	 */
	public void transferTable(String oldTableCode, String newTableCode) {
		TableTransferRequest request = new TableTransferRequest(
				oldTableCode, newTableCode);
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element root) {
						messageDialog.showMessage(root
								.getElementsByTagName("Msg")
								.item(0).getTextContent(),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										messageDialog.dismiss();
										backOneStep();
									}
								});
					}
					
					@Override
					public void onError(boolean retry, Element element,
							IOException error) {
						if (!retry) {
							loadingDialog.showMessage(
									element.getElementsByTagName("Msg")
											.item(0).getTextContent());
						}
					}
				});
	}
	
	/**
	 * Stores the whole-bill remark. After acknowledgement the remark panel closes (mode 5) and the
	 * bill is reloaded so the new remark shows.
	 */
	public void submitRemarks(String tableCode, String remarkString) {
		UpdateBillRemarksRequest request = new UpdateBillRemarksRequest(
				tableCode, remarkString);
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element root) {
						messageDialog.showMessage(root
								.getElementsByTagName("Msg")
								.item(0).getTextContent(),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										messageDialog.dismiss();
										backOneStep();
										loadBill();
									}
								});
					}

					@Override
					public void onError(boolean retry, Element element,
							IOException error) {
						if (!retry) {
							loadingDialog.showMessage(
									element.getElementsByTagName("Msg")
											.item(0).getTextContent());
						}
					}
				});
	}
	
	/**
	 * Checks settlement rights for billId before opening the settlement screen. It stops if
	 * Settflg is "0" or if the Config attribute AllowSett is "0".
	 */
	public void settleBill() {
		GetLoginMsgRequest request = new GetLoginMsgRequest(billId);
		new ServiceClient(request, appSession, handler).sendRequest(
				this, new ResponseListener() {
					@Override
					public void onSuccess(Element tip) {
						Element settFlgE = (Element) tip
								.getElementsByTagName("Settflg").item(0);

						if (null != settFlgE
								&& "0".equals(settFlgE.getTextContent())) {
							// 结算模块已禁用
							loadingDialog.showMessage("抱歉，没有结算模块");
						} else {
							String allowSett = 
									tip.getElementsByTagName("Config").item(0)
									.getAttributes().getNamedItem("AllowSett")
									.getTextContent();
							if (allowSett.equals("0")) {
								loadingDialog.showMessage("抱歉，您没有结算权限");
							} else {
								// MinDiscScale and the UseMoney attribute must be present, and
								// both are copied into the session for the settlement screen.
								String minDiscScaleSett = tip
										.getElementsByTagName("MinDiscScale")
										.item(0).getTextContent();
								appSession.setDiscScale(minDiscScaleSett);

								String useMoney = tip.getElementsByTagName("Config")
										.item(0).getAttributes()
										.getNamedItem("UseMoney").getTextContent();
								appSession.setUseMoney(useMoney);

								// FixDisc and DiscPlanID are optional. If reading either throws,
								// the session gets "0" and "" respectively.
								try {
									String fixDisc = tip
											.getElementsByTagName("FixDisc")
											.item(0).getTextContent();
									appSession.setMaxDisc(fixDisc);
								} catch (Exception e) {
									appSession.setMaxDisc("0");
								}
								try {
									String discPlanId = tip
											.getElementsByTagName("DiscPlanID")
											.item(0).getTextContent();
									appSession.setDiscPlanId(discPlanId);
								} catch (Exception e) {
									appSession.setDiscPlanId("");
								}
								// 进入结算界面

								Intent intent = new Intent();
								intent.setClass(Mob_Server_Main.this,
										PreSettlementActivity.class);
								// Request code 2: a RESULT_OK from settlement finishes this
								// activity too.
								startActivityForResult(intent, 2);
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							}
						}
					}

					@Override
					public void onError(boolean retry, Element element,
							IOException error) {
						if (!retry) {
							String msg = element.getElementsByTagName("Msg")
									.item(0).getTextContent();
							loadingDialog.showMessage(msg);
						}
					}
				});
	}

	/**
	 * Runs after a success message is acknowledged. Modes 2, 3 and 4 leave the screen, 5 closes
	 * the remark panel, 6 closes the shared panel, and any other mode, such as 9, does nothing.
	 */
	private void backOneStep() {
		switch(panelMode) {
		case 2:
			finish();
			overridePendingTransition(
				R.anim.push_left_in,
				R.anim.push_left_out);
			break;
		case 3:									
		case 4:
			finish();
			overridePendingTransition(
				R.anim.push_left_in,
				R.anim.push_left_out);
			break;
		case 5:
			slideOut(remarkPanel);
			remarkPanel.setVisibility(View.GONE);
			break;
		case 6:
			slideOut(mainPanel);
			mainPanel.setVisibility(View.GONE);
			break;
		}
	}
}
