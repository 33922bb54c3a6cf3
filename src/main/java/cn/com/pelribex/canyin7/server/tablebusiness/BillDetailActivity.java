/*
 * Shows the current table's bill and runs the actions taken on it. onCreate finds the views, sizes
 * the item list, loads both action grids through DragDataManager, sends a QueryBillRequest whose
 * ItemList becomes a list of maps for BillItemAdapter, then starts the printer and registers on
 * EventBus. Outside edit mode, a grid click is dispatched by item ID to another screen, a dialog
 * or a server request sent through ServiceClient, and most replies show their Msg in
 * messageDialog. The field mode, set before an action starts, decides in refreshAfterChange
 * whether the screen closes once a success message is dismissed. In edit mode, clicks move items
 * between the grids with an animated snapshot, and leaving edit mode saves both grids.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.request.UpdateBillRemarksRequest;
import cn.com.pelribex.canyin7.request.GetLoginMsgRequest;
import cn.com.pelribex.canyin7.request.CommandRequest;
import cn.com.pelribex.canyin7.request.LklPrintOrderRequest;
import cn.com.pelribex.canyin7.request.PrintBillRequest;
import cn.com.pelribex.canyin7.request.QueryBillRequest;
import cn.com.pelribex.canyin7.request.UpdateBillRequest;
import cn.com.pelribex.canyin7.request.ChangePointRequest;
import cn.com.pelribex.canyin7.request.CloseBillRequest;
import cn.com.pelribex.canyin7.dragrid.DatabaseHelper;
import cn.com.pelribex.canyin7.dragrid.DragDataManager;
import cn.com.pelribex.canyin7.dragrid.DragGridAdapter;
import cn.com.pelribex.canyin7.dragrid.DragItem;
import cn.com.pelribex.canyin7.dragrid.ImageDragGrid;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.PrintDispatcher;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.print.receipt.XmlPrintParser;
import cn.com.pelribex.canyin7.print.bean.GuestBillPrintBean;
import cn.com.pelribex.canyin7.server.FullMarkActivity;
import cn.com.pelribex.canyin7.server.addorder.AddOrderActivity;
import cn.com.pelribex.canyin7.server.pay.PreSettlementActivity;
import cn.com.pelribex.canyin7.server.pay.bean.EmptyPayBean;
import cn.com.pelribex.canyin7.utils.InnerListView;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.ToastUtil;
import cn.com.pelribex.canyin7.utils.XmlUtils;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bill detail for the current table in appSession. It shows the item rows with expandable request
 * text, the total and the whole-bill remark, plus two action grids, common and other, whose items
 * can be moved between them in edit mode.
 */
public class BillDetailActivity extends TCSLActivity {
    /**
     * Static handle to the live screen, set in initLayout and set back to null in onDestroy;
     * instance, by contrast, is assigned in onCreate and is not reset anywhere in this class.
     */
    public static Activity currentActivity;
    private Button editButton;
    /**
     * True from the start to the end of a move animation; both edit-mode click listeners return
     * early while it is set, so a second move cannot begin until the first has finished.
     */
    boolean isAnimating = false;
    /**
     * Passed to every ServiceClient built here; the two move listeners create their own Handler
     * for their delayed animation step.
     */
    private Handler handler = new Handler();
    private CommonTitleBar titleBar;
    private TextView tipView;
    private TextView moneyView;
    /**
     * Position of the last edit-mode click; the delayed move step reads it when it marks the
     * source item for removal.
     */
    private int clickedPosition;
    private SingleButtonDialog messageDialog;
    private ImageDragGrid dragCanyinGrid;
    private Context context;
    /**
     * DragDataManager over itemDragStorage; it supplies both grid lists at start, clears new flags
     * on click and stores the layout when edit mode ends.
     */
    private DragDataManager itemDragHelper;
    private DatabaseHelper itemDragStorage;
    /**
     * Adapter of the common grid, dragCanyinGrid; otherAdapter backs dragOtherGrid. A move first
     * adds the item to one of them and later removes it from the other.
     */
    private DragGridAdapter canyinTypeAdapter;
    private DragGridAdapter otherAdapter;
    private ConfirmDialog2 actionDialog;
    /**
     * Request code for PreSettlementActivity; a RESULT_OK reply to it closes this screen as well.
     */
    private static final int REQUEST_CODE_SETTLEMENT = 11;
    /**
     * Bill rows, one map per ItemList child, holding strings except the Boolean under isOpen;
     * rebuilt on each successful load and read by both BillItemAdapter and ToggleOpenListener.
     */
    private ArrayList<HashMap<String, Object>> itemData;
    /**
     * Last PeopQty from the server, empty until a load reply carries it; it prefills the
     * people-count dialog.
     */
    private String peopleCount = "";
    private ImageDragGrid dragOtherGrid;
    private PrintDispatcher printer;
    /**
     * True only when the reply's IsInnerPrice text is "1"; when a reply lacks that node the
     * previous value is kept.
     */
    private boolean isInnerPrice;
    /**
     * BSID from the last load, sent with GetLoginMsgRequest before settlement; stays empty if no
     * reply has carried it.
     */
    private String billSerialId = "";
    private ArrayList<DragItem> userItems = new ArrayList<DragItem>();
    private ModifyPersonCountDialogFragment modifyPersonCountDialog;
    /**
     * Reply of the latest print fetch; each fetch overwrites it right before printGuestBill reads
     * it.
     */
    private Element billElement;
    private TextView addRemarkView;
    private ArrayList<DragItem> otherItems = new ArrayList<DragItem>();
    private ScrollView scrollView;
    /**
     * Values of mode. refreshAfterChange finishes the screen for the table-change, close-table and
     * closed-bill values, rebuilds the title for the full-remark value and does nothing for
     * MODE_NULL.
     */
    private static final int MODE_CHOOSE_TABLE = 2;
    private ChangeTableDialogFragment changeTableDialog;
    private static final int MODE_NULL = 9;
    private TextView addRemarTextView;
    /**
     * Which action is in progress; it is set just before the action starts and read by
     * refreshAfterChange when a success message is dismissed. initLayout starts it at MODE_NULL.
     */
    private int mode;
    private BillItemAdapter itemAdapter;
    private InnerListView itemListView;
    private static final int MODE_CLOSED_BILL = 4;
    public static BillDetailActivity instance;
    private static final int MODE_EDIT_FULL_REMARK = 5;

    /**
     * Edit-mode click handler of the common grid; it sends the clicked item to the other grid
     * unless an animation is running.
     */
    private AdapterView.OnItemClickListener editItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            clickedPosition = position;
            if (isAnimating) {
                return;
            }
            changeVisible_canyinTypeView(view, position, parent);

        }
    };
    private ToggleOpenListener toggleListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViews must run first, because initLayout and bindListeners use the view fields;
        // initLayout also creates the dialogs and the printer that the listeners and callbacks use
        // later.
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_bill_detail);
        findViews();
        initLayout();
        bindListeners();
    }

    /**
     * Reads both grids' items from the database through DragDataManager and gives each grid its
     * own DragGridAdapter. Both grids get the same itemOnClickListener, so outside edit mode an
     * item runs its action by ID whichever grid holds it.
     */
    private void initCanyinTypeData() {
        // 类型列表
        context = this;

        itemDragStorage = new DatabaseHelper(context); // 数据库
        itemDragHelper = DragDataManager.getInstance(itemDragStorage);
        userItems = (ArrayList<DragItem>) itemDragHelper.getUserItems();
        otherItems = (ArrayList<DragItem>) itemDragHelper.getOtherItems();

        canyinTypeAdapter = new DragGridAdapter(this, userItems); // 已经选择的
        dragCanyinGrid.setAdapter(canyinTypeAdapter);
        otherAdapter = new DragGridAdapter(this, otherItems); // 其它选择的
        dragOtherGrid.setAdapter(otherAdapter);

        dragOtherGrid.setOnItemClickListener(itemOnClickListener);
        dragCanyinGrid.setOnItemClickListener(itemOnClickListener);

    }

    private ItemNameClickListener itemNameClickListener;

    /**
     * Undoes what initLayout set up: closes the grid database, clears the static handle, releases
     * the printer and unregisters from EventBus, then lets the superclass finish.
     */
    @Override
    protected void onDestroy() {
        if (itemDragStorage != null) {
            itemDragStorage.close();
        }
        currentActivity = null;
        printer.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A tap on a row's name is forwarded to that row's panel, so it toggles the request text
     * exactly as a tap on the panel does; a view without a holder tag is ignored.
     */
    private class ItemNameClickListener implements View.OnClickListener { // item点击
        // 监听事件
        @Override
        public void onClick(View v) {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            if (holder != null) {
                holder.panel.performClick();
            }
        }
    }

    /**
     * Opens the people-count dialog prefilled with the last loaded count and inner-price flag; a
     * confirmed value goes to submitPeopleCount for the current table, which reloads the bill once
     * its success message is dismissed.
     */
    private void showModifyPersonCountDialog() {
        modifyPersonCountDialog = ModifyPersonCountDialogFragment.newInstance(peopleCount, isInnerPrice);
        modifyPersonCountDialog.setOnPersonCountListener(new ModifyPersonCountDialogFragment.OnPersonCountListener() {

            @Override
            public void onCountConfirmed(int count, boolean innerPrice) {
                submitPeopleCount(appSession.getTableCode(), String.valueOf(count), innerPrice);
            }
        });
        modifyPersonCountDialog.show(getSupportFragmentManager(), "dialog_fragment_modify_person_count");
    }

    private static final int MODE_CLOSE_TABLE = 3;

    /**
     * Opens the table-change dialog with the current table as the original; the caller has already
     * set mode to MODE_CHOOSE_TABLE, so a successful change closes this screen when its message is
     * dismissed.
     */
    private void showChangeTableDialog() {
        changeTableDialog = new ChangeTableDialogFragment();
        changeTableDialog.setOnTableChangeListener(new ChangeTableDialogFragment.OnTableChangeListener() {

            @Override
            public void onTableChanged(DialogFragment dialog, String originalTable, String newTable) {
                // The new table is trimmed, and the original table is the one taken from
                // appSession when the dialog opened.
                submitChangeTable(originalTable, newTable.toString().trim());
            }
        });
        changeTableDialog.setOriginalTable(appSession.getTableCode());
        changeTableDialog.show(getSupportFragmentManager(), "dialog_fragment_change_table");
    }

    /**
     * Fetches the printable bill of the current table with LklPrintOrderRequest; on success the
     * reply is kept in billElement and printed on the local device through printGuestBill.
     */
    private void requestPrintBill() {
        LklPrintOrderRequest request = new LklPrintOrderRequest("3", "", "", appSession.getTableCode());
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {

            @Override
            public void onSuccess(Element content) {
                BillDetailActivity.this.billElement = content;
                printGuestBill();
            }

            @Override
            public void onError(boolean retry, Element content, IOException e) {
                // The message dialog is dismissed on every error, and only a non-retryable error
                // then shows the server's Msg text.
                messageDialog.dismiss();
                if (!retry) {
                    messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a GuestBillPrintBean from billElement and passes it to the printer; the callback
     * shows a not-supported or a success message, or an error dialog offering a retry.
     */
    private void printGuestBill() {
        GuestBillPrintBean guestBillPrintBean = XmlPrintParser.parseGuestBill(billElement);
        printer.printGuestBill(guestBillPrintBean, new PrintCallback() {

            @Override
            public void onCancel() {
                messageDialog.showMessage(getResources().getString(R.string.print_not_support), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
            }

            @Override
            public void onSuccess() {
                messageDialog.showMessage(getResources().getString(R.string.print_success), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(final BasePrinter p, String errorDescription) {
                // The printer's error text becomes both the title and the body; the confirm button
                // closes the dialog and retries on the printer that failed, the other button only
                // closes it.
                actionDialog.setTitle(errorDescription);
                actionDialog.setContent(errorDescription, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionDialog.dismiss();
                        p.retry();
                        actionDialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actionDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Same flow as requestPrintBill, but the bill is fetched with the LklPrintGesutBill command
     * and the message dialog is not dismissed before an error is shown.
     */
    private void requestPrintGuestBill() {
        CommandRequest request = new CommandRequest("LklPrintGesutBill");
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element content) {
                BillDetailActivity.this.billElement = content;
                printGuestBill();
            }

            @Override
            public void onError(boolean retry, Element content, IOException e) {
                if (!retry) {
                    messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears an item's new flag in storage and in memory, then redraws both grids. An item whose
     * flag is not 1 is left alone: a flag of 1 becomes 0 on the first click, so later clicks skip
     * the storage call and the redraw.
     */
    private void updateDragItem(DragItem dragItem) {
        if (dragItem.getNewFlag() == 1) {
            itemDragHelper.clearNewFlag(dragItem.getId());
            dragItem.setNewFlag(0);
            canyinTypeAdapter.refresh();
            otherAdapter.refresh();
        }
    }

    /**
     * Row views cached in the row's tag by BillItemAdapter; position and isOpen are rewritten on
     * every bind, so the click listeners always act on the row currently shown in that view.
     */
    public final class ItemViewHolder {
        public TextView priceView;
        public TextView amountView;
        private LinearLayout panel;
        public TextView countView;
        public LinearLayout infoPanel;
        public TextView nameView;
        public boolean isOpen = false;
        private TextView requestView;
        public int position = 0;
    }

    /**
     * Flies the snapshot over 300 ms on a layer added to the window's decor view. When it ends,
     * the snapshot is removed, the hidden last cell of the target grid is shown and the marked
     * item leaves the source grid; clickView names the source grid and so the direction.
     */
    private void animateItemMove(View animateView, int[] startLocation, int[] endLocation, DragItem dragItem, final GridView clickView) {
        int[] location = new int[2];
        animateView.getLocationInWindow(location);
        final ViewGroup moveView = createAnimationLayer();
        final View view1 = addViewAtPosition(moveView, animateView, location);

        // TranslateAnimation takes fromX, toX, fromY, toY in that order, which is why the x and y
        // of the two locations are interleaved here.
        TranslateAnimation translateAnimationX = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        translateAnimationX.setDuration(300L);
        AnimationSet set = new AnimationSet(true);
        // With fill-after off the snapshot would return to its start after the run, but
        // onAnimationEnd removes it at that moment anyway.
        set.setFillAfter(false);
        set.addAnimation(translateAnimationX);
        view1.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveView.removeView(view1);
                // Comparing clickView with dragCanyinGrid picks the direction: from common, the
                // other grid reveals its new last cell and common drops its marked item; otherwise
                // the roles swap.
                if (clickView.equals(dragCanyinGrid)) {
                    otherAdapter.setLastItemVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    canyinTypeAdapter.removeMarkedItem();
                } else {
                    canyinTypeAdapter.setLastItemVisible(true);
                    canyinTypeAdapter.notifyDataSetChanged();
                    otherAdapter.removeMarkedItem();
                }
                isAnimating = false;
            }

        });
    }

    /**
     * Adds view to rootView and then replaces its layout params with wrap-content params whose
     * left and top margins are the given window coordinates.
     */
    private View addViewAtPosition(ViewGroup rootView, View view, int[] position) {
        int x = position[0];
        int y = position[1];
        rootView.addView(view);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Creates a fresh full-size LinearLayout on every call and adds it on top of the window's
     * decor view, giving the snapshot a place to draw above both grids.
     */
    private ViewGroup createAnimationLayer() {
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayer = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animLayer.setLayoutParams(lp);
        rootView.addView(animLayer);
        return animLayer;
    }

    /*做成view 然后在做动画*/
    private ImageView createViewSnapshot(View v) {
        // Destroying any old cache first makes the snapshot show the view in its current state.
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(true);
        // createBitmap copies the cache, so the image still has its pixels after the cache is
        // disabled on the next line.
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false); // 可以回收vCache了
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * Replaces the stored layout as a whole: everything is deleted, then each grid's current
     * adapter items are saved to its own list, so the next start shows the order left on screen.
     */
    private void saveDragGridState() {
        itemDragHelper.deleteAll();
        itemDragHelper.saveUserItems(canyinTypeAdapter.getItems());
        itemDragHelper.saveOtherItems(otherAdapter.getItems());
    }

    private void findViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.ctb_title_bar);
        scrollView = (ScrollView) findViewById(R.id.sv_main);
        tipView = (TextView) findViewById(R.id.tv_tip);
        editButton = (Button) findViewById(R.id.btn_edit);
        addRemarTextView = (TextView) findViewById(R.id.tvAllRemarkText);
        addRemarkView = (TextView) findViewById(R.id.tvAllRemark);
        dragCanyinGrid = (ImageDragGrid) findViewById(R.id.userGridView);
        dragOtherGrid = (ImageDragGrid) findViewById(R.id.dg_other);
        itemListView = (InnerListView) findViewById(R.id.lvItemList);
        moneyView = (TextView) findViewById(R.id.tvAllMoney);
    }

    private void initLayout() {
        // 展示订单明细各项信息

        int statusBarHeight = 0;

        // 获得状态栏高度 底部功能栏高度
        Class<?> c = null;

        Object obj = null;

        Field field = null;

        int x = 0;
        try {
            // The status-bar height is read by reflection on the platform's internal dimen class;
            // on any exception the trace is printed and the height stays 0, so nothing is
            // subtracted for it below.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Rect outRect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // List height is the visible frame minus the status bar and the bottom function bar. For
        // example, a 1920-pixel frame, a 60-pixel status bar and a 150-pixel bar leave 1710
        // pixels.
        int contentViewHeight = outRect.height();

        contentViewHeight = contentViewHeight - statusBarHeight - getResources().getDimensionPixelOffset(R.dimen.server_main_function_height);

        // The cast requires the item list to sit inside a LinearLayout; another parent type would
        // throw ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) itemListView.getLayoutParams();
        layoutParams.height = contentViewHeight;
        itemListView.setLayoutParams(layoutParams);

        // Dialogs are created before the grids and the bill load, because the load's error path
        // and every later reply use messageDialog or actionDialog.
        messageDialog = new SingleButtonDialog(this);
        actionDialog = new ConfirmDialog2(this);
        currentActivity = this;
        titleBar.setTitle(getResources().getString(cn.com.pelribex.canyin7.R.string.BookedTable) + " " + appSession.getTableName());
        initCanyinTypeData();
        // The starting mode, MODE_NULL, is ignored by refreshAfterChange.
        mode = MODE_NULL;
        loadBillDetail();

        // The printer must exist before onActivityResult or onDestroy runs, since both call it
        // without a null check.
        printer = new PrintDispatcher(appSession.getEquipment());
        printer.initialize(this);

        EventBus.getDefault().register(this);

        // From server version 10 upward the whole-bill remark and its label are hidden.
        if (appSession.getServerVersion() > 9) {
            addRemarkView.setVisibility(View.GONE);
            addRemarTextView.setVisibility(View.GONE);
        }

    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One shared instance of each row listener is handed to every row in
        // BillItemAdapter.getView.
        toggleListener = new ToggleOpenListener();
        itemNameClickListener = new ItemNameClickListener();
        editButton.setOnClickListener(new View.OnClickListener() {  // 事件绑定
            @Override
            public void onClick(View v) {
                // The button's own label text is the edit-mode state. Entering swaps both grids to
                // the move listeners, turns on edit mode, shows the tip and changes the label;
                // leaving restores itemOnClickListener, saves the layout, turns edit mode off and
                // sets the label back. Changing one label string without the other would stop the
                // toggle.
                if (editButton.getText().equals("编辑")) {
                    dragOtherGrid.setOnItemClickListener(otherOnItemClickListener);
                    dragCanyinGrid.setOnItemClickListener(editItemClickListener);
                    dragCanyinGrid.setEditMode(true);
                    dragOtherGrid.setEditMode(true);
                    tipView.setVisibility(View.VISIBLE);
                    editButton.setText("完成");
                } else {
                    dragOtherGrid.setOnItemClickListener(itemOnClickListener);
                    dragCanyinGrid.setOnItemClickListener(itemOnClickListener);
                    saveDragGridState();
                    dragCanyinGrid.setEditMode(false);
                    dragOtherGrid.setEditMode(false);
                    tipView.setVisibility(View.GONE);
                    editButton.setText("编辑");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The printer gets the first chance at every result; only results it does not claim reach
        // the switch below.
        if (printer.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            // Code 5 returns from the full-remark screen: the new text is shown at once and also
            // sent to the server. Code 12, used by the urge, recall, present and weight-confirm
            // screens, reloads the bill whatever the result code.
            case 5:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    addRemarkView.setText(data.getStringExtra("data"));
                    submitRemark(appSession.getTableCode(), data.getStringExtra("data"));
                }
                break;
            case REQUEST_CODE_SETTLEMENT:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            case 12:
                loadBillDetail();
                break;
        }
    }

    /**
     * Runs after a success message is dismissed, with mode deciding what follows; for a full
     * remark only the title is rebuilt from appSession, and submitRemark reloads the bill right
     * after.
     */
    private void refreshAfterChange() {
        switch (mode) {
            case MODE_CHOOSE_TABLE:
                finish();
                break;

            case MODE_CLOSE_TABLE:
            case MODE_CLOSED_BILL:
                finish();
                break;
            case MODE_EDIT_FULL_REMARK:
                titleBar.setTitle(getResources().getString(cn.com.pelribex.canyin7.R.string.BookedTable) + " " + appSession.getTableName());
                break;
        }
    }

    /**
     * Normal-mode action for either grid, chosen by the clicked item's ID; most branches first
     * clear the item's new flag through updateDragItem. IDs 3, 4, 5 and 15 open screens with
     * request code 12, so the bill reloads when they return.
     */
    private class ItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DragItem item;
            try {
                item = ((DragGridAdapter) parent.getAdapter()).getDragItem(position);
            } catch (Exception ex) {
                item = ((DragGridAdapter) parent.getAdapter()).getDragItem(position);
            }

            // ID 1 opens AddOrderActivity with iType 2 through a plain start, so returning from it
            // does not trigger a reload here.
            if (item.getId() == 1) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_add_order");
                updateDragItem(item);
                Intent intent = new Intent();
                intent.setClass(BillDetailActivity.this, AddOrderActivity.class);
                intent.putExtra("iType", 2);
                startActivity(intent);
            } else if (item.getId() == 2) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_settlement");
                updateDragItem(item);
                // When RepeatCallGuard.isRepeatedCall(1000L) returns true the click ends before
                // any request; the new flag has already been cleared by then.
                if (RepeatCallGuard.isRepeatedCall(1000L)) {
                    return;
                }
                requestSettlement();
            } else if (item.getId() == 3) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_urge_order");
                updateDragItem(item);
                Intent intent = new Intent();
                intent.putExtra("Type", 1);
                intent.setClass(BillDetailActivity.this, RiseUrgeActivity.class);
                startActivityForResult(intent, 12);
            } else if (item.getId() == 4) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_recall_order");
                updateDragItem(item);
                Intent intent = new Intent();
                intent.setClass(BillDetailActivity.this, RecallOrderActivity.class);
                startActivityForResult(intent, 12);
            } else if (item.getId() == 5) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_present_order");
                updateDragItem(item);
                Intent intent = new Intent();
                intent.setClass(BillDetailActivity.this, PresentOrderActivity.class);
                startActivityForResult(intent, 12);
            } else if (item.getId() == 10) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_print_client_page");
                updateDragItem(item);
                // ID 10 asks for confirmation first; the repeat guard is checked only after the
                // dialog closes on confirm.
                actionDialog.setContent(getResources().getString(R.string.PrintBill), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actionDialog.dismiss();

                        if (RepeatCallGuard.isRepeatedCall(1000L)) {

                            return;
                        }
                        // Without printer support, or with version "1.1.45", a PrintBillRequest
                        // asks the server to print instead of printing here. Otherwise the Lkl
                        // print mode fetches the bill with the LklPrintGesutBill command and all
                        // other devices with LklPrintOrderRequest, and both then print through
                        // printGuestBill.
                        if (!printer.isSupported() || appSession.getVersion().equals("1.1.45")) {
                            submitBillRequest(appSession.getTableCode());
                        } else {
                            if (appSession.isLklPrintMode()) {
                                requestPrintGuestBill();
                            } else {
                                requestPrintBill();
                            }
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actionDialog.dismiss();
                    }
                });
            } else if (item.getId() == 11) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_change_table");
                updateDragItem(item);

                // mode is set before the dialog opens, so a successful change finishes this screen
                // through refreshAfterChange.
                mode = MODE_CHOOSE_TABLE;
                showChangeTableDialog();
            } else if (item.getId() == 12) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_close_table");
                updateDragItem(item);
                // ID 12, after confirmation and the repeat guard, sets MODE_CLOSE_TABLE and sends
                // CloseBillRequest through submitRecallRequest; dismissing its success message
                // finishes the screen.
                actionDialog.setContent(getResources().getString(R.string.CloseTable), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionDialog.dismiss();
                        // 检查是否重复操作
                        if (RepeatCallGuard.isRepeatedCall(1000L)) {
                            return;
                        }
                        mode = MODE_CLOSE_TABLE;
                        submitRecallRequest(appSession.getTableCode());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionDialog.dismiss();
                    }
                });
            } else if (item.getId() == 13) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_full_remark");
                updateDragItem(item);
                // ID 13 passes the current remark under "data"; the edited text comes back in
                // onActivityResult under request code 5.
                mode = MODE_EDIT_FULL_REMARK;
                Intent intents = new Intent(BillDetailActivity.this, FullMarkActivity.class);
                intents.putExtra("data", (CharSequence) addRemarkView.getText());
                startActivityForResult(intents, 5);
            } else if (item.getId() == 14) {
                com.stats.agent.StatisticsAgent.onEvent(BillDetailActivity.this, "BillDetailActivity_change_people_count");
                // ID 14 opens the people-count dialog without going through updateDragItem.
                showModifyPersonCountDialog();
            } else if (item.getId() == 15) {
                //判断版本
                if (appSession.getServerVersion() < 4) {
                    ToastUtil.showToast(BillDetailActivity.this, "无线接收程序暂不支持该工程，请升级。");
                    return;
                }

                // 跳转到复核显示页面
                Intent intent = new Intent(BillDetailActivity.this, WeightConfirmActivity.class);
                startActivityForResult(intent, 12);
            } else {
                // Any other ID only clears its new flag.
                updateDragItem(item);
            }
        }
    }

    /**
     * Binds each map in items to a recycled row view, building the display name from Name,
     * SizeName, SizeID and SMItemFlg, and shows the request panel only for an open row with
     * request text.
     */
    public class BillItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private ArrayList<HashMap<String, Object>> items;

        public BillItemAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
            inflater = LayoutInflater.from(context);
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
            ItemViewHolder holder;
            // New rows are inflated once and their views cached in an ItemViewHolder tag; recycled
            // rows reuse that holder, so every field below must be set on each bind.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.item_bill_detail, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
                holder.amountView = (TextView) convertView.findViewById(R.id.tvAllMoney);
                holder.requestView = (TextView) convertView.findViewById(R.id.tvRequest);
                holder.panel = (LinearLayout) convertView.findViewById(R.id.llPanel);
                holder.infoPanel = (LinearLayout) convertView.findViewById(R.id.llPanelInfo);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.position = position;
            holder.nameView.setText((String) items.get(position).get("Name"));

            String sizeName = (String) items.get(position).get("SizeName");
            String sizeID = (String) items.get(position).get("SizeID");
            // SMItemFlg must parse as an integer; a missing attribute reads as an empty string,
            // which Integer.valueOf rejects with NumberFormatException.
            int smItemFlg = Integer.valueOf((String)items.get(position).get("SMItemFlg"));

            // With SizeID -1 only the name is shown, otherwise an underscore and the size name
            // follow, and SMItemFlg 2 adds a '>' marker. Example: Tea, Large, flag 2 gives
            // ">Tea_Large", while Tea with SizeID -1 and flag 2 gives " >Tea" with a leading
            // space.
            if (sizeID.equals("-1")) {
                if (smItemFlg == 2) {
                    holder.nameView.setText(" >" + (String) items.get(position).get("Name"));
                } else {
                    holder.nameView.setText((String) items.get(position).get("Name"));
                }
            } else {
                if (smItemFlg == 2) {
                    holder.nameView.setText(String.format(">%s_%s", items.get(position).get("Name"), sizeName));
                } else {
                    holder.nameView.setText(String.format("%s_%s", items.get(position).get("Name"), sizeName));
                }

            }

            // Price and unit are joined by a slash, so price 12 with unit cup shows as "12/cup".
            holder.priceView.setText(String.format("%s/%s", items.get(position).get("Price"), items.get(position).get("UnitName")));
            holder.countView.setText((String) items.get(position).get("Count"));
            holder.amountView.setText(String.format("%s", (String) items.get(position).get("AlMoney")));
            String request = (String) items.get(position).get("cRequestText");
            holder.requestView.setText(request);
            // The isOpen value must be a Boolean; parseItemList and ToggleOpenListener both store
            // one.
            holder.isOpen = (Boolean) items.get(position).get("isOpen");

            // An open row whose request text is empty stays collapsed.
            if (holder.isOpen && !TextUtils.isEmpty(request)) {
                holder.infoPanel.setVisibility(View.VISIBLE);
            } else {
                holder.infoPanel.setVisibility(View.GONE);
            }

            // Panel and name both carry the holder, so the listeners read the row's current
            // position and open state from the tag.
            holder.panel.setTag(holder);
            holder.panel.setOnClickListener(toggleListener);// 绑定切换展示事件
            holder.nameView.setTag(holder);
            holder.nameView.setOnClickListener(itemNameClickListener);

            return convertView;
        }
    }

    // 常用分组中的项移到其它分组
    private void changeVisible_canyinTypeView(View view, int position, AdapterView<?> parent) {
        final ImageView vClone = createViewSnapshot(view);
        if (vClone != null) {
            // 获取选中适配器 position位置图片的x,y
            TextView itemView = (TextView) view.findViewById(R.id.text_item);
            // Start coordinates come from the cell's text view rather than the whole cell.
            final int[] startLocation = new int[2];
            itemView.getLocationInWindow(startLocation);

            final DragItem dragItem = ((DragGridAdapter) parent.getAdapter()).getDragItem(position);
            // 获取不可见的位置 显示活动动画
            otherAdapter.setLastItemVisible(false);
            otherAdapter.addItem(dragItem);
            // 需取另一列表中图片最后一个的位置的x,y值，一顿操作后最后一个索引变了，所以延时操作
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() { // 延时操作，使界面稳定
                    try {
                        int[] endLocation = new int[2];
                        // The target is the other grid's child at its last visible position. If
                        // anything in this step throws, the trace is printed and neither the
                        // flight nor the removal mark happens.
                        View endItem = dragOtherGrid.getChildAt(dragOtherGrid.getLastVisiblePosition());
                        endItem.getLocationInWindow(endLocation);
                        animateItemMove(vClone, startLocation, endLocation, dragItem, dragCanyinGrid);
                        // The removal mark is set right after the flight starts, before
                        // onAnimationEnd calls removeMarkedItem on this adapter.
                        canyinTypeAdapter.setRemovePosition(clickedPosition);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, 50L);

        }
    }

    // 其它分组中的项移到常用分组
    private AdapterView.OnItemClickListener otherOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            clickedPosition = position;
            if (isAnimating) {
                return;
            }
            final ImageView vClone = createViewSnapshot(view);
            if (vClone != null) {
                // 获取选中适配器 position位置图片的x,y
                TextView itemView = (TextView) view.findViewById(R.id.text_item);
                final int[] startLocation = new int[2];
                itemView.getLocationInWindow(startLocation);

                final DragItem dragItem = ((DragGridAdapter) parent.getAdapter()).getDragItem(position);

                // 获取不可见的位置 显示活动动画
                canyinTypeAdapter.setLastItemVisible(false);
                canyinTypeAdapter.addItem(dragItem);

                // 需取另一列表中图片最后一个的位置的x,y值，一顿操作后最后一个索引变了，所以延时操作
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() { // 延时操作，使界面稳定
                        try {

                            int[] endLocation = new int[2];
                            View endItem = dragCanyinGrid.getChildAt(dragCanyinGrid.getLastVisiblePosition());

                            endItem.getLocationInWindow(endLocation);
                            animateItemMove(vClone, startLocation, endLocation, dragItem, dragOtherGrid);
                            otherAdapter.setRemovePosition(clickedPosition);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }, 50L);

            }
        }
    };

    // 切换菜品附加信息的展开状态
    private class ToggleOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            if (holder == null) {
                return;
            }
            // Example: a row whose holder shows isOpen true stores false, and its next bind hides
            // the request panel.
            itemData.get(holder.position).put("isOpen", !holder.isOpen);
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries the current bill and rebuilds the screen from the reply: remark, serial ID, total,
     * inner-price flag, people count and a new item list with a new adapter. The reply must
     * contain FullRemark and AllMoney; BSID, IsInnerPrice and PeopQty keep their previous values
     * when absent.
     */
    public void loadBillDetail() {
        QueryBillRequest request = new QueryBillRequest("0");
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(this, new ServiceClient.ResponseListener() {

            @Override
            public void onSuccess(Element content) {
                if (!TextUtils.isEmpty(content.getElementsByTagName("FullRemark").item(0).getTextContent())) {

                }
                addRemarkView.setText(content.getElementsByTagName("FullRemark").item(0).getTextContent());

                Node itemNode = content.getElementsByTagName("BSID").item(0);
                if (itemNode != null) {
                    billSerialId = itemNode.getTextContent();
                }

                // The total is the AllMoney label, a yuan sign and the server text, for example
                // the label followed by ￥58.00.
                moneyView.setText(getResources().getString(R.string.AllMoney) + "￥" + content.getElementsByTagName("AllMoney").item(0).getTextContent());

                // XML结构不一样时，所及要检测是否有节点
                itemNode = content.getElementsByTagName("IsInnerPrice").item(0);
                if (itemNode != null) {
                    String itemValue = itemNode.getTextContent();
                    isInnerPrice = "1".equals(itemValue);
                }

                itemNode = content.getElementsByTagName("PeopQty").item(0);
                if (itemNode != null) {
                    peopleCount = itemNode.getTextContent();
                }

                // A new list and adapter replace the old ones, so ToggleOpenListener, which reads
                // itemData and itemAdapter, acts on the latest load.
                itemData = new ArrayList<HashMap<String, Object>>();
                // The reply element is turned back into text and parsed again by parseItemList.
                parseItemList(itemData, XmlUtils.toXmlString(content));
                itemAdapter = new BillItemAdapter(BillDetailActivity.this, itemData);
                itemListView.setAdapter(itemAdapter);




                // The page scrolls back to the top after both a successful and a failed load.
                scrollView.scrollTo(0, 0);
            }

            @Override
            public void onError(boolean retry, Element content, IOException e) {

                if (!retry) {

                    messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                }
                scrollView.scrollTo(0, 0);

            }
        });
    }

    private ItemOnClickListener itemOnClickListener = new ItemOnClickListener();

    /**
     * Asks the server to print the bill of tableID and shows the returned Msg; no printing happens
     * on this device.
     */
    public void submitBillRequest(String tableID) {
        PrintBillRequest request = new PrintBillRequest(tableID);
        ServiceClient serviceClient = new ServiceClient(request, appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element content) {
                messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();

                    }
                });

            }

            @Override
            public void onError(boolean retry, Element content, IOException e) {
                if (!retry) {
                    messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();

                        }
                    });
                }
            }
        });
    }

    /**
     * Sends CloseBillRequest for tableID; dismissing the success message runs refreshAfterChange,
     * which finishes the screen under MODE_CLOSE_TABLE.
     */
    public void submitRecallRequest(String tableID) {
        CloseBillRequest request = new CloseBillRequest(tableID);
        ServiceClient serviceClient = new ServiceClient(request, appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element content) {
                messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        refreshAfterChange();
                    }
                });

            }

            @Override
            public void onError(boolean retry, Element content, IOException e) {
                if (!retry) {
                    messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();

                        }
                    });
                }
            }
        });
    }

    /**
     * Sends ChangePointRequest from originalTable to newTable; dismissing the success message runs
     * refreshAfterChange, which closes the screen under MODE_CHOOSE_TABLE. On error, mode keeps
     * its value.
     */
    public void submitChangeTable(String originalTable, String newTable) {
        ChangePointRequest request = new ChangePointRequest(originalTable, newTable);
        ServiceClient serviceClient = new ServiceClient(request, appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element content) {
                messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        refreshAfterChange();
                    }
                });
            }

            @Override
            public void onError(boolean retry, Element content, IOException e) {
                if (!retry) {
                    messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();

                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the new count and the inner-price flag with UpdateBillRequest; dismissing the success
     * message reloads the bill, which refreshes peopleCount and isInnerPrice from the server.
     */
    public void submitPeopleCount(String tableId, String count, boolean isInnerPrice) {
        UpdateBillRequest request = new UpdateBillRequest(tableId, count, isInnerPrice);
        ServiceClient serviceClient = new ServiceClient(request, appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element content) {
                messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        loadBillDetail();
                    }
                });

            }

            @Override
            public void onError(boolean retry, Element content, IOException e) {
                if (!retry) {
                    messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();

                        }
                    });
                }
            }
        });
    }

    /**
     * 提交整单备注
     */
    public void submitRemark(String tableID, String message) {
        // Sends the remark for tableID; after the success message is dismissed, refreshAfterChange
        // runs first and rebuilds the title under MODE_EDIT_FULL_REMARK, then the bill reloads so
        // the remark shown comes from the server.
        UpdateBillRemarksRequest request = new UpdateBillRemarksRequest(tableID, message);
        ServiceClient serviceClient = new ServiceClient(request, appSession, handler);
        serviceClient.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element content) {
                messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        refreshAfterChange();
                        loadBillDetail();
                    }
                });
            }

            @Override
            public void onError(boolean retry, Element content, IOException e) {
                if (!retry) {
                    messageDialog.showMessage(content.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();

                        }
                    });
                }
            }
        });

    }

    /**
     * Fetches login and permission data for billSerialId, stops with a message when Settflg or
     * AllowSett is 0, and otherwise stores the discount settings in appSession before opening
     * PreSettlementActivity.
     */
    public void requestSettlement() {
        GetLoginMsgRequest request = new GetLoginMsgRequest(billSerialId);
        ServiceClient client = new ServiceClient(request, appSession, handler);
        client.sendRequest(BillDetailActivity.this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element content) {
                // 检查是否可以进入结算界面
                Element settflg = (Element) content.getElementsByTagName("Settflg").item(0);
                // Only a Settflg of 0 stops here; a reply without Settflg passes this check.
                if (settflg != null && "0".equals(settflg.getTextContent())) {
                    messageDialog.showMessage("抱歉，没有结算模块", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                    return;
                }

                // 检查权限
                String allowSett = content.getElementsByTagName("Config").item(0).getAttributes().getNamedItem("AllowSett").getTextContent();
                if ("0".equals(allowSett)) {
                    messageDialog.showMessage("抱歉，您没有结算权限", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                    return;
                }

                // MinDiscScale and Config's UseMoney are required, while FixDisc and DiscPlanID
                // below are optional.
                String flag = content.getElementsByTagName("MinDiscScale").item(0).getTextContent();
                appSession.setDiscScale(flag);

                flag = content.getElementsByTagName("Config").item(0).getAttributes().getNamedItem("UseMoney").getTextContent();
                appSession.setUseMoney(flag);

                // A missing FixDisc makes item(0) null, so the catch stores "0"; a missing
                // DiscPlanID stores an empty ID the same way.
                try {
                    flag = content.getElementsByTagName("FixDisc").item(0).getTextContent();
                    appSession.setMaxDisc(flag);
                } catch (Exception e) {
                    appSession.setMaxDisc("0");
                }

                try {
                    flag = content.getElementsByTagName("DiscPlanID").item(0).getTextContent();
                    appSession.setDiscPlanId(flag);
                } catch (Exception e) {
                    appSession.setDiscPlanId("");
                }

                // All settlement values are stored in appSession before the settlement screen
                // opens.
                Intent intent = new Intent();
                intent.setClass(BillDetailActivity.this, PreSettlementActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SETTLEMENT);
            }

            @Override
            public void onError(boolean retry, Element content, IOException e) {
                if (!retry) {
                    String message = content.getElementsByTagName("Msg").item(0).getTextContent();
                    messageDialog.showMessage(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Parses the bill XML again and turns each child of the first ItemList into a map of display
     * strings; every child is cast to Element, so the list must hold nothing but item elements.
     */
    private void parseItemList(ArrayList<HashMap<String, Object>> itemData, String xml) {
        Document document = XmlUtils.parseXml(xml);
        Element documentElement = document.getDocumentElement();
        NodeList strings = documentElement.getElementsByTagName("ItemList");
        Node parent = strings.item(0);
        NodeList itemList = parent.getChildNodes();
        for (int i = 0; i < itemList.getLength(); i++) {
            Element itemNode = (Element) itemList.item(i);
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("Name", itemNode.getAttribute("Name"));
            item.put("Price", itemNode.getAttribute("Price"));
            item.put("Count", itemNode.getAttribute("Count"));
            item.put("CSQty", "0");
            item.put("AlMoney", itemNode.getAttribute("AlMoney"));
            // Request text joins cRequestText, ProfMode and ServInfo with single spaces, and is
            // stored empty when all three are blank. Example: "less salt", "", "" gives "less
            // salt" plus two trailing spaces, which are kept.
            String request = itemNode.getAttribute("cRequestText") + " " + itemNode.getAttribute("ProfMode") + " " + itemNode.getAttribute("ServInfo");
            if (request.trim().equals("")) {
                request = "";
            }
            item.put("cRequestText", request);

            // 展开或收起
            item.put("isOpen", appSession.isItemDetailOpen());

            // 单位
            item.put("UnitName", itemNode.getAttribute("UnitName"));

            // 规格
            item.put("SizeName", itemNode.getAttribute("SizeName"));
            item.put("SizeID", itemNode.getAttribute("SizeID"));
            item.put("SMItemFlg", itemNode.getAttribute("SMItemFlg"));

            itemData.add(item);
        }
    }
    /**
     * Any EmptyPayBean posted on EventBus closes this screen; registration happens in initLayout
     * and ends in onDestroy.
     */
    @Subscribe
    public void onEventMainThread(final EmptyPayBean event) {
        finish();
    }
}
