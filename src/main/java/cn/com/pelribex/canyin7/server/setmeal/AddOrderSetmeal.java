/*
 * Lets the user choose the dishes inside a set meal, group by group, and then writes the meal and
 * the chosen dishes into either an ordinary order or a booked order. On create it reads the meal's
 * standard price. For each group it loads the dishes with their starting quantities and adds one
 * list section per group. All the groups' dish lists sit in one map keyed by group ID, which is
 * the only entry of groupedItems. The row buttons and the quantity dialog change quantities in
 * that shared map within group and per-dish limits, and each change posts a message to
 * priceHandler, which recomputes the surcharge and total from the same map. The complete button
 * checks every group's total against its minimum and maximum, then saves one main line plus one
 * line per chosen dish.
 */
package cn.com.pelribex.canyin7.server.setmeal;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.adapter.CommonAdapter;
import cn.com.pelribex.canyin7.adapter.CommonViewHolder;
import cn.com.pelribex.canyin7.bean.SetmealGroup;
import cn.com.pelribex.canyin7.bean.SetmealItem;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.OrderModel;
import cn.com.pelribex.canyin7.server.booked.BookedOrderDao;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.InputDialog;
import cn.com.pelribex.canyin7.utils.RepeatCallGuard;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.ToastUtil;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddOrderSetmeal extends TCSLActivity {
    private CommonTitleBar titleBar; // 标题栏
    private TextView completeView; // 底部完成
    private TextView priceView; // 套餐原售价
    private TextView addPriceView; // 套餐加价
    private TextView allPriceView; // 套餐总售价
    private LinearLayout itemListLayout; // 套餐明细

    private OrderService orderService; // 订单操作接口
    private DatabaseHelper database; // 数据库
    private ConfirmDialog toaster; // 提示框对话框

    // 套餐品项数据
    private ArrayList<HashMap<String, List<SetmealItem>>> groupedItems;// 所有分组品项
    /**
     * Maps group ID to that group's dish list. loadGroups adds this one map to groupedItems, so
     * groupedItems.get(0) is how the validation, pricing and quantity handlers all reach it.
     */
    private HashMap<String, List<SetmealItem>> itemsByGroup;// 每个分组品项

    private Cursor groupCursor; // 分组游标
    private Cursor itemCursor; // 品项游标
    private List<SetmealGroup> setmealGroups; // 分组
    /**
     * Replaced with a new list for each group by loadItems, so after loading it holds the last
     * group's list. The quantity-input listener points it back at its own group's list before
     * opening the dialog.
     */
    private List<SetmealItem> currentItems; // 品项信息

    /**
     * Replaced for each group in the same way as currentItems. showQuantityInput uses it to
     * refresh the list being edited.
     */
    private CommonAdapter<SetmealItem> itemAdapter; // 品项适配器

    /**
     * Empty or missing selects OrderModel; any other value selects BookedOrderDao for that ID.
     */
    private String rvId; // 是否预约点菜标记
    private String itemId; // 菜品ID

    /**
     * Passed as the quantity of the saved main line. The main line's price is standardPrice +
     * addPrice whatever this count is.
     */
    private double count = 1; // 套餐份数
    /**
     * Reset to 0 and rebuilt from every selected dish each time priceHandler runs.
     */
    private double addPrice = 0; // 加钱
    private double standardPrice = 0; // 标准售价,默认赋值为0
    /**
     * -1 when the extra is absent, meaning a new meal. Otherwise it is the existing main line
     * being edited, used to read old dish quantities and to clear the old lines on save.
     */
    private int soldId; // 项目卖出唯一
    /**
     * The only message code priceHandler acts on; every quantity change sends it.
     */
    private final int reserved = 0x00; // 标记

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addorder_setmeal);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Both cursors are closed before the database they were read from.
        if (groupCursor != null) {
            groupCursor.close();
            groupCursor = null;
        }
        if (itemCursor != null) {
            itemCursor.close();
            itemCursor = null;
        }
        database.close();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of Back finishes the screen, with the same slide animation as the
        // title-bar back button; the event is still passed on to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.orderlist_titlebar);
        completeView = (TextView) findViewById(R.id.tv_complete);
        priceView = (TextView) findViewById(R.id.tv_price);
        addPriceView = (TextView) findViewById(R.id.tv_addprice);
        allPriceView = (TextView) findViewById(R.id.tv_allprice);
        itemListLayout = (LinearLayout) findViewById(R.id.ll_list);
    }

    /**
     * Must run after initViews, because it sets the title and, through loadStandardPrice and
     * loadGroups, fills the price views and adds the group sections.
     */
    private void initData() {
        toaster = new ConfirmDialog(this);
        database = appSession.getDataDb(this);
        groupedItems = new ArrayList<HashMap<String, List<SetmealItem>>>();
        itemsByGroup = new HashMap<String, List<SetmealItem>>();
        itemId = getIntent().getStringExtra("ItemID");
        // Callers put "count" as an int, a double or a String, so it is read as text.
        Object countExtra = getIntent().getExtras() == null ? null : getIntent().getExtras().get("count");
        // With no extras or no count key the meal is one portion; an extra of 2 or "2" both become
        // 2.0.
        count = countExtra == null ? 1 : Double.parseDouble(countExtra.toString());
        soldId = getIntent().getIntExtra("SOLDID", -1);
        rvId = getIntent().getStringExtra("RvId");
        // 订单类型判断
        if (TextUtils.isEmpty(rvId)) {
            orderService = new OrderModel(this);
        } else {
            orderService = new BookedOrderDao(this, rvId);
        }
        // A new meal shows the plain item name; an edit adds the "[修改]" suffix.
        if (soldId < 0) {
            titleBar.setTitle(getIntent().getStringExtra("ItemName"));
        } else {
            titleBar.setTitle(String.format("%s [修改]", getIntent().getStringExtra("ItemName")));
        }
        loadStandardPrice();
        loadGroups();
    }

    /**
     * Only the first matching row is read. If the meal has no row, standardPrice stays 0 and the
     * price view keeps its layout text.
     */
    private void loadStandardPrice() {
        String sql = "SELECT mStdPr FROM ItemView WHERE cItemID=" + sqlLiteral(itemId);
        Cursor tempCursor = database.query(sql, null);
        try {
            if (tempCursor.moveToNext()) {
                standardPrice = tempCursor.getDouble(tempCursor.getColumnIndex("mStdPr"));
                priceView.setText("￥" + String.format("%.2f", standardPrice));
            }
        } finally {
            tempCursor.close();
        }
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AddOrderSetmeal.this.finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        completeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when the guard reports a repeated call within 500, so a double tap
                // does not save twice.
                if (RepeatCallGuard.isRepeatedCall(500)) {
                    return;
                }
                String msg = "";
                try {
                    // For each group, the selected quantities of its dishes are summed and checked
                    // against the group range. Example: min 1, max 2, dishes at 1 and 2 give 3, so
                    // that group's name is added to the message. Every failing group adds one
                    // line, and all of them are shown together.
                    for (int i = 0; i < setmealGroups.size(); i++) {
                        String cPkgClsID = setmealGroups.get(i).getPkgClsID();
                        String pkgClsName = setmealGroups.get(i).getPkgClsName();
                        double maxQty = setmealGroups.get(i).getMaxQty();
                        double minQty = setmealGroups.get(i).getMinQty();
                        double selcount = 0;
                        List<SetmealItem> items = groupedItems.get(0).get(cPkgClsID);
                        for (int j = 0; j < items.size(); j++) {
                            selcount = selcount + items.get(j).getSelectedQty();
                        }
                        if (selcount < minQty || selcount > maxQty) {
                            msg = msg + pkgClsName + " 选择的数量有误" + "\n";
                        }
                    }
                } catch (Exception e) {
                    toaster.showMessage("套餐数据异常，请尝试更新档案。");
                }
                if (msg.equals("")) {
                    // When editing, the old main line and its detail lines are removed once the
                    // new main line is saved, so saving replaces them instead of adding a second copy.
                    // 添加主套餐信息
                    int setmealSno = orderService.newOrderId();// 套餐主订单序列号
                    // The main line has size "-1", an empty size name and set-meal flag 1, with
                    // the price as text. Example: 38 + 6 gives "44.0". If this fails the method
                    // returns before anything is cleared, so an edited meal keeps its old lines.
                    if (!orderService.addSetmealItem(setmealSno, itemId, "-1", "", 1,
                            String.valueOf(standardPrice + addPrice), count)) {
                        ToastUtil.showToast(AddOrderSetmeal.this, "主套餐添加失败，请重试");
                        return;
                    }
                    // Runs only after the new main line exists, so the old main line and its
                    // details are removed only once a replacement has been written.
                    if (soldId != -1) {
                        String sss = String.valueOf(soldId);
                        orderService.clearOrderItems(sss);// 如果是编辑状态删除所有明细，即主套餐和明细
                    }
                    // 添加套餐明细数据
                    for (int i = 0; i < setmealGroups.size(); i++) {
                        String pkgClsID = setmealGroups.get(i).getPkgClsID();
                        List<SetmealItem> detailItems = groupedItems.get(0).get(pkgClsID);
                        for (int j = 0; j < detailItems.size(); j++) {
                            if (detailItems.get(j).getSelectedQty() > 0) {
                                if (!orderService.addSetmealItem(setmealSno, detailItems.get(j).getItemID(),
                                        detailItems.get(j).getItemSizeID(), detailItems.get(j).getSizeName(), 2, "0",
                                        detailItems.get(j).getSelectedQty())) {
                                    ToastUtil.showToast(AddOrderSetmeal.this, "套餐明细添加失败，请在已点菜品中进行重新编辑。");
                                    break;
                                }
                            }
                        }
                    }
                    // The result is reported to the caller once the lines have been written.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toaster.showMessage(msg);
                }
            }
        });
    }

    /**
     * Runs through the group rows in query order. For each row it builds a SetmealGroup and calls
     * loadItems, which fills itemsByGroup and adds that group's section on screen. The cursor
     * position (0 for the first group) is passed as the group index.
     */
    private void loadGroups() {
        if (groupCursor != null) {
            groupCursor.close();
        }
        setmealGroups = new ArrayList<SetmealGroup>();
        setmealGroups.clear();
        String sql = "select cPkgClsID as _id ,cPkgClsName,mMaxQty,mMinQty from PackageGroupView where cPkgID="
                + sqlLiteral(itemId);
        groupCursor = database.query(sql, null);
        while (groupCursor.moveToNext()) {
            String cPkgClsName = groupCursor.getString(groupCursor.getColumnIndex("cPkgClsName"));
            double mMaxQty = groupCursor.getDouble(groupCursor.getColumnIndex("mMaxQty"));
            double mMinQty = groupCursor.getDouble(groupCursor.getColumnIndex("mMinQty"));
            String cPkgClsID = groupCursor.getString(groupCursor.getColumnIndex("_id"));

            SetmealGroup groupsData = new SetmealGroup(cPkgClsID, cPkgClsName, mMaxQty, mMinQty,
                    groupCursor.getPosition());
            setmealGroups.add(groupsData);
            loadItems(groupCursor.getPosition(), cPkgClsName, mMaxQty, mMinQty, cPkgClsID);
        }
        // Added after the loop, so the single map already holds every group. The first price
        // calculation is then queued.
        groupedItems.add(itemsByGroup);
        priceHandler.sendEmptyMessage(reserved);
    }

    private void loadItems(int GroupID, final String GroupName, final double maxQty, final double minQty,
            final String cPkgClsID) {
        if (itemCursor != null) {
            itemCursor.close();
        }
        currentItems = new ArrayList<SetmealItem>();
        currentItems.clear();
        String sql = "select cItemID as _id ,iRequired,mDefQty,mAddPrice,iAddPriceByQty,cPkgClsID,mMaxLimitedQty,cItemSizeID,mStdPr,cItemName,iMutiSizeFlg,cItemCode,cSizeName from PackageView where cPkgID="
                + sqlLiteral(itemId) + " and cPkgClsID=" + sqlLiteral(cPkgClsID);
        itemCursor = database.query(sql, null);
        while (itemCursor.moveToNext()) {
            int iRequired = itemCursor.getInt(itemCursor.getColumnIndex("iRequired"));
            double mDefQty = itemCursor.getDouble(itemCursor.getColumnIndex("mDefQty"));
            double mAddPrice = itemCursor.getDouble(itemCursor.getColumnIndex("mAddPrice"));
            int iAddPriceByQty = itemCursor.getInt(itemCursor.getColumnIndex("iAddPriceByQty"));
            String cItemID = itemCursor.getString(itemCursor.getColumnIndex("_id"));
            String cItemSizeID = itemCursor.getString(itemCursor.getColumnIndex("cItemSizeID"));
            double selectedQty = 0;

            // 编辑时查询已点数量，否则必选品项取默认数量
            if (soldId < 0) {
                if (iRequired == 1) {
                    selectedQty = mDefQty;
                }
            } else {
                selectedQty = orderService.getItemQty(soldId, cItemID, cItemSizeID);
            }

            SetmealItem smitem = new SetmealItem(itemCursor.getString(itemCursor.getColumnIndex("cItemName")),
                    cItemID, itemCursor.getString(itemCursor.getColumnIndex("cItemCode")), iRequired, mDefQty,
                    mAddPrice, iAddPriceByQty, itemCursor.getDouble(itemCursor.getColumnIndex("mMaxLimitedQty")),
                    cItemSizeID, itemCursor.getInt(itemCursor.getColumnIndex("iMutiSizeFlg")),
                    itemCursor.getString(itemCursor.getColumnIndex("cSizeName")), GroupID, selectedQty, cPkgClsID,
                    maxQty);
            currentItems.add(smitem);

        }
        // The same list object is given to the adapter below, so quantity edits made through the
        // rows are seen by validation, pricing and saving.
        itemsByGroup.put(cPkgClsID, currentItems);

        // 设置分组列表的显示内容
        View groupView = LayoutInflater.from(this).inflate(R.layout.list_setmeal, null);
        itemListLayout.addView(groupView);

        TextView nameView = (TextView) groupView.findViewById(R.id.tv_name); // 套餐分组名称
        TextView remarkView = (TextView) groupView.findViewById(R.id.tv_remark); // 分组备注
        ListView listView = (ListView) groupView.findViewById(R.id.lv_item); // 分组项目列表
        nameView.setText(GroupName);
        // Example: min 1.0 and max 2.0 show as "可选1-2份" after formatQty.
        remarkView.setText("可选" + formatQty(minQty) + "-" + formatQty(maxQty) + "份");
        // 设置listview高度
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        // The list is sized to fit its rows at 45dp each, so 4 dishes give 4 × 45dp. itemCursor
        // still holds this group's query at this point.
        layoutParams.height = itemCursor.getCount() * ScreenMetrics.getInstance().dpToPx(45);
        listView.setLayoutParams(layoutParams);

        // 设置listview数据
        itemAdapter = new CommonAdapter<SetmealItem>(getApplicationContext(), currentItems, R.layout.list_setmeal_item) {
            private FirstAddClickListener firstAddListener = new FirstAddClickListener();
            private PlusClickListener plusListener = new PlusClickListener();
            private MinusClickListener minusListener = new MinusClickListener();
            private QtyInputClickListener qtyInputListener = new QtyInputClickListener();
            // Captured now because later loadItems calls replace the field. self is kept so the
            // quantity dialog can refresh this adapter.
            private List<SetmealItem> items = AddOrderSetmeal.this.currentItems;
            private CommonAdapter<SetmealItem> self = this;

            @Override
            public void convert(CommonViewHolder holder, SetmealItem item) {
                // Required dishes show the required badge.
                if (item.getRequired() == 1) {
                    holder.setVisibility(R.id.tv_required, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_required, View.GONE);
                }
                // 菜品名称
                if (item.getItemSizeID().equals("-1")) {
                    holder.setText(R.id.name, item.getName());
                } else {
                    holder.setText(R.id.name, item.getName() + "_" + item.getSizeName());
                }
                // 计价标识和计价
                if (item.getAddPrice() > 0) {
                    holder.setVisibility(R.id.mark, View.VISIBLE);
                    holder.setVisibility(R.id.add_price, View.VISIBLE);
                    if (item.getAddPriceByQty() == 1) {
                        holder.setText(R.id.mark, "*");
                    } else {
                        holder.setText(R.id.mark, "+");
                    }
                    holder.setText(R.id.add_price, "￥" + formatQty(item.getAddPrice()));
                } else {
                    holder.setVisibility(R.id.mark, View.GONE);
                    holder.setVisibility(R.id.add_price, View.GONE);
                }
                // item选择的数量
                if (item.getSelectedQty() > 0) {
                    holder.setText(R.id.tv_count, "" + formatQty(item.getSelectedQty()));
                    holder.setVisibility(R.id.btn_add_first, View.GONE);
                    holder.setVisibility(R.id.btn_plus, View.VISIBLE);
                    holder.setVisibility(R.id.tv_count, View.VISIBLE);
                    holder.setVisibility(R.id.btn_sub, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.btn_add_first, View.VISIBLE);
                    holder.setVisibility(R.id.btn_plus, View.GONE);
                    holder.setVisibility(R.id.tv_count, View.GONE);
                    holder.setVisibility(R.id.btn_sub, View.GONE);
                }
                // 添加监听器
                holder.findView(R.id.btn_add_first).setTag(holder);
                holder.setButtonClickListener(R.id.btn_add_first, firstAddListener);
                holder.findView(R.id.btn_plus).setTag(holder);
                holder.setButtonClickListener(R.id.btn_plus, plusListener);
                holder.findView(R.id.btn_sub).setTag(holder);
                holder.setButtonClickListener(R.id.btn_sub, minusListener);
                holder.findView(R.id.tv_count).setTag(holder);
                holder.setTextClickListener(R.id.tv_count, qtyInputListener);
            }

            // 第一次加菜点击事件
            class FirstAddClickListener implements OnClickListener {
                @Override
                public void onClick(View v) {
                    if (RepeatCallGuard.isRepeatedCall(300))
                        return;
                    CommonViewHolder holder = (CommonViewHolder) v.getTag();
                    if (holder != null) {
                        int position = holder.getPosition();
                        SetmealItem items1 = items.get(position);
                        List<SetmealItem> nowItems = new ArrayList<SetmealItem>();
                        String szPkgClsID = items1.getSetmealGroupID();
                        double maxQty = items1.getSetmealGroupMaxQty();
                        nowItems = groupedItems.get(0).get(szPkgClsID);
                        // 分组已选数量加上本次新增的一份
                        double selectedQty = 1;
                        for (int i = 0; i < nowItems.size(); i++) {
                            selectedQty = selectedQty + nowItems.get(i).getSelectedQty();
                        }
                        if (selectedQty > maxQty) {// 判断item选择的数量是否超过分组最大限定
                            toaster.showMessage("该分组最多点" + formatQty(maxQty) + "份");
                        } else {
                            // The first add always sets exactly one portion.
                            items1.setSelectedQty(1);
                            notifyDataSetChanged();
                        }
                        priceHandler.sendEmptyMessage(reserved);
                    }
                }
            }

            // 加一点击事件
            class PlusClickListener implements OnClickListener {
                @Override
                public void onClick(View v) {
                    if (RepeatCallGuard.isRepeatedCall(300))
                        return;
                    CommonViewHolder holder = (CommonViewHolder) v.getTag();
                    if (holder != null) {
                        int position = holder.getPosition();
                        SetmealItem items1 = items.get(position);
                        List<SetmealItem> nowItems = new ArrayList<SetmealItem>();
                        String szPkgClsID = items1.getSetmealGroupID();
                        double maxQty = items1.getSetmealGroupMaxQty();
                        nowItems = groupedItems.get(0).get(szPkgClsID);
                        // 分组已选数量加上本次新增的一份
                        double selectedQty = 1;
                        for (int i = 0; i < nowItems.size(); i++) {
                            selectedQty = selectedQty + nowItems.get(i).getSelectedQty();
                        }
                        // Same group check as the first add. Example: max 3 with 1 chosen gives 2,
                        // so the add is allowed.
                        if (selectedQty > maxQty) {// 判断item选择的数量是否超过分组最大限定
                            toaster.showMessage("该分组最多点" + formatQty(maxQty) + "份");
                        } else {
                            double currentQty = items1.getSelectedQty();
                            double maxLimitedQty = items1.getMaxLimitedQty();
                            currentQty = currentQty + 1;
                            // A per-dish limit of 0 means no per-dish limit. Example: limit 2 at
                            // quantity 2 would become 3, so it is refused.
                            if (maxLimitedQty == 0) {
                                items1.setSelectedQty(currentQty);
                                notifyDataSetChanged();
                            } else if (currentQty > maxLimitedQty) {
                                toaster.showMessage("该菜品最多点" + formatQty(maxLimitedQty) + "份");
                            } else {
                                items1.setSelectedQty(currentQty);
                                notifyDataSetChanged();
                            }
                        }
                        // Prices are recalculated whether or not the change was accepted.
                        priceHandler.sendEmptyMessage(reserved);
                    }
                }
            }

            // 减一点击事件
            class MinusClickListener implements OnClickListener {
                @Override
                public void onClick(View v) {
                    if (RepeatCallGuard.isRepeatedCall(300))
                        return;
                    CommonViewHolder holder = (CommonViewHolder) v.getTag();
                    if (holder != null) {
                        int position = holder.getPosition();
                        SetmealItem item = items.get(position);
                        double currentQty = item.getSelectedQty();
                        currentQty = currentQty - 1;
                        // A required dish at 1 cannot go to 0, but 1.5 can go down to 0.5. An
                        // optional dish at 0.5 goes to -0.5 and is set to 0.
                        if (item.getRequired() == 1) {// 必选品项不能减到0
                            if (currentQty > 0) {// 大于1，直接设置选择的数量
                                item.setSelectedQty(currentQty);
                                notifyDataSetChanged();
                            } else {// 等于1，报错
                                toaster.showMessage("该菜品为必选品项。");
                            }
                        } else {// 可选品项根据数量增减
                            if (currentQty > 0) {
                                item.setSelectedQty(currentQty);
                                notifyDataSetChanged();
                            } else {
                                item.setSelectedQty(0);
                                notifyDataSetChanged();
                            }
                        }
                        priceHandler.sendEmptyMessage(reserved);
                    }
                }
            }

            class QtyInputClickListener implements OnClickListener {
                @Override
                public void onClick(View v) {
                    if (RepeatCallGuard.isRepeatedCall(300))
                        return;
                    CommonViewHolder holder = (CommonViewHolder) v.getTag();
                    if (holder != null) {
                        // The shared fields may point at another group's list and adapter; they
                        // are pointed back at this group's before showQuantityInput reads them.
                        currentItems = items;
                        itemAdapter = self;
                        showQuantityInput(holder);
                    }
                }
            }

        };
        listView.setAdapter(itemAdapter);
        addDivider();
    }// 套餐分组加载item

    /**
     * Created during field setup, so it handles messages on the thread that creates the activity.
     * Each quantity change is repriced on a later pass rather than inside the click.
     */
    private Handler priceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case reserved:
                addPrice = 0;
                try {
                    List<SetmealItem> items = new ArrayList<SetmealItem>();
                    for (int i = 0; i < setmealGroups.size(); i++) {
                        String cPkgClsID = setmealGroups.get(i).getPkgClsID();
                        items = groupedItems.get(0).get(cPkgClsID);
                        for (int j = 0; j < items.size(); j++) {
                            double nowAddPrice = items.get(j).getAddPrice();
                            int cAddPriceByQty = items.get(j).getAddPriceByQty();
                            double selectedQty = items.get(j).getSelectedQty();
                            // Example: a 3 surcharge charged per portion with quantity 2 adds 6,
                            // and a flat 5 with quantity 3 adds 5. That gives 11, so with a
                            // standard price of 38 the total shows ￥49.00.
                            if (selectedQty > 0 && nowAddPrice > 0) {
                                if (cAddPriceByQty == 1) {
                                    addPrice = addPrice + nowAddPrice * selectedQty;
                                } else {
                                    addPrice = addPrice + nowAddPrice;
                                }
                            }

                        }
                    }
                    addPriceView.setText("￥" + String.format("%.2f", addPrice));
                    allPriceView.setText("￥" + String.format("%.2f", standardPrice + addPrice));
                } catch (Exception e) {
                    // If the map or a group's list cannot be read, the views show no surcharge and
                    // the standard price alone.
                    addPriceView.setText("￥" + "0.00");
                    allPriceView.setText("￥" + String.format("%.2f", standardPrice));
                }
                break;
            }
        }
    };

    /**
     * 输入数量对话框
     */
    private void showQuantityInput(final CommonViewHolder holder) {
        // The dialog starts with the row's current quantity as text, for example "1.0". Confirm
        // validates the input. Cancel only dismisses.
        final InputDialog dialog = new InputDialog(this);
        // 对话框输入类型为可带小数的数字
        dialog.setup("请输入品项数量", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = dialog.getContent();
                boolean valid;
                try {
                    // Empty, unparsable, zero or negative input leaves the dialog open and changes
                    // nothing.
                    valid = !TextUtils.isEmpty(content) && Float.valueOf(content) > 0;
                } catch (NumberFormatException e) {
                    valid = false;
                }
                if (valid) {
                    // The dialog is closed before the limit checks, so a rejected value shows a
                    // toast after the dialog has gone.
                    dialog.dismiss();
                    SetmealItem item = currentItems.get(holder.getPosition());

                    List<SetmealItem> nowItems = new ArrayList<SetmealItem>();
                    String szPkgClsID = item.getSetmealGroupID();
                    double maxQty = item.getSetmealGroupMaxQty();
                    nowItems = groupedItems.get(0).get(szPkgClsID);
                    double selectedQty = Double.parseDouble(content);
                    // The typed value replaces this dish's own quantity: rows with the same item
                    // ID are left out of the sum. Example: max 3, other dishes at 2, typed 2 gives
                    // 4, so it is refused.
                    for (int i = 0; i < nowItems.size(); i++) {
                        SetmealItem tempitem = nowItems.get(i);
                        if (tempitem.getItemID().equals(item.getItemID()) == false) {
                            selectedQty = selectedQty + tempitem.getSelectedQty();
                        }
                    }
                    if (selectedQty > maxQty) {// 判断item选择的数量是否超过分组最大限定
                        ToastUtil.showAppToast("该分组最多点" + formatQty(maxQty) + "份");
                    } else {
                        double currentQty = Double.parseDouble(content);
                        double maxLimitedQty = item.getMaxLimitedQty();
                        // 0 again means no per-dish limit. Otherwise the typed value must not
                        // exceed it.
                        if (maxLimitedQty == 0) {
                            item.setSelectedQty(currentQty);
                            itemAdapter.notifyDataSetChanged();
                        } else if (currentQty > maxLimitedQty) {
                            ToastUtil.showAppToast("该菜品最多点" + formatQty(maxLimitedQty) + "份");
                        } else {
                            item.setSelectedQty(currentQty);
                            itemAdapter.notifyDataSetChanged();
                        }
                    }
                    priceHandler.sendEmptyMessage(reserved);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }, currentItems.get(holder.getPosition()).getSelectedQty() + "");
    }

    // 分割线
    private void addDivider() {
        // A 20dp spacer after each group. Its layout params are read after addView, because a View
        // has none until it is attached, and LinearLayout supplies defaults.
        View dividerView = new View(this);
        itemListLayout.addView(dividerView);
        dividerView.setBackgroundColor(getResources().getColor(R.color.hyaline));
        android.view.ViewGroup.LayoutParams dparams = dividerView.getLayoutParams();
        dparams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        dparams.height = ScreenMetrics.getInstance().dpToPx(20);
    }

    private String formatQty(Double qty) {
        // Drops a trailing ".0" from whole numbers: 2.0 becomes "2", while 2.5 stays "2.5".
        return qty.toString().replaceAll("^(\\d+)(\\.0)$", "$1");
    }

    private static String sqlLiteral(String value) {
        // Quotes the value and doubles any single quote, so a'b becomes 'a''b'. A null id becomes
        // the quoted text null.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
