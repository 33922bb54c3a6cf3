/*
 * Drives the table-selection screen: a row of state filter buttons with counts, a horizontal area
 * list and a grid of tables inside an elastic scroll view. The rows shown come from PointManager
 * queries built from two condition strings, areaCondition and stateCondition, which the area list
 * and the state buttons overwrite before each refreshTables. Callers must set the scroll view,
 * recycler view, container and callback before onViewReady, which builds the grid, selects the All
 * filter and starts a reload. Outside demo mode, reload asks the server for sync, and the outcome
 * comes back through onTimeSynced or onSyncFailed. Both of those end the refresh animation, redraw
 * from local data and notify the callback. release clears pending UI messages and closes the
 * loader.
 */
package cn.com.pelribex.canyin7.server.table.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.adapter.AreaAdapter;
import cn.com.pelribex.canyin7.server.table.adapter.TableGridAdapter;
import cn.com.pelribex.canyin7.server.table.manager.PointManager;
import cn.com.pelribex.canyin7.server.table.manager.PointSyncCallback;
import cn.com.pelribex.canyin7.server.table.model.TableItem;
import cn.com.pelribex.canyin7.utils.ElasticScrollView;
import cn.com.pelribex.canyin7.crm.view.LoadingDialog;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import cn.com.pelribex.canyin7.utils.TopAwareGridView;

import com.stats.agent.StatisticsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableSelectPresenter implements View.OnClickListener, PointSyncCallback {
    // 数据加载器
    private PointManager tableLoader;

    /**
     * Session that supplies the server version, the demo-mode flag and the data database passed to
     * the loader.
     */
    private AppSession dataManager;

    /**
     * Shown only for the span of each refreshTables call.
     */
    private LoadingDialog loadingDialog;
    private Context context;

    public TableSelectPresenter(Context context, AppSession preferenceUtil) {
        this.context = context;
        this.dataManager = preferenceUtil;
        // Passes this as the sync callback, so sync results return through onTimeSynced or
        // onSyncFailed.
        this.tableLoader = new PointManager(this, preferenceUtil.getDataDb(context));
        this.loadingDialog = new LoadingDialog(context);
    }

    // 滚动控件
    private ElasticScrollView scrollView;

    public void setScrollView(ElasticScrollView scrollView) {
        this.scrollView = scrollView;
    }

    // 区域RecyclerView
    private RecyclerView recyclerView;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // 包装容器
    private ViewGroup container;

    public void setContainer(ViewGroup container) {
        this.container = container;
        // Binds the filter buttons at once, so the container must hold every state view id, and
        // counts and default highlighting depend on this having been called.
        bindStateViews(container);
    }

    // 回调接口
    private TableSelectCallback callback;

    public void setCallback(TableSelectCallback callback) {
        this.callback = callback;
    }

    private boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * scrollView and recyclerView must already be set, since initGrid and setupRecyclerAdapter use
     * both.
     */
    public void onViewReady() {
        initGrid();
    }

    // 状态按钮
    private LinearLayout allStateLayout;
    private LinearLayout emptyStateLayout;
    private LinearLayout occupyStateLayout;
    private LinearLayout orderedStateLayout;
    private LinearLayout payStateLayout;
    private LinearLayout lockStateLayout;

    /**
     * selectedView is the highlighted filter button, and previousSelectedView is the one to reset
     * to white on the next change.
     */
    private View selectedView;
    private View previousSelectedView;
    private TextView allCountText;
    private TextView emptyCountText;
    private TextView occupyCountText;
    private TextView orderedCountText;
    private TextView payCountText;
    private TextView lockCountText;
    private LinearLayout yufuStateLayout;
    private TextView yufuCountText;

    private void bindStateViews(View parent) {
        allStateLayout = (LinearLayout) parent.findViewById(R.id.table_state_all);
        emptyStateLayout = (LinearLayout) parent.findViewById(R.id.table_state_empty);
        occupyStateLayout = (LinearLayout) parent.findViewById(R.id.table_state_occupy);
        orderedStateLayout = (LinearLayout) parent.findViewById(R.id.table_state_ordered);
        payStateLayout = (LinearLayout) parent.findViewById(R.id.table_state_pay);
        lockStateLayout = (LinearLayout) parent.findViewById(R.id.table_state_lock);

        yufuStateLayout = (LinearLayout) parent.findViewById(R.id.table_state_yufu);
        allCountText = (TextView) parent.findViewById(R.id.table_state_all_count);
        emptyCountText = (TextView) parent.findViewById(R.id.table_state_empty_count);
        occupyCountText = (TextView) parent.findViewById(R.id.table_state_occupy_count);
        orderedCountText = (TextView) parent.findViewById(R.id.table_state_ordered_count);
        payCountText = (TextView) parent.findViewById(R.id.table_state_pay_count);
        lockCountText = (TextView) parent.findViewById(R.id.table_state_lock_count);
        yufuCountText = (TextView) parent.findViewById(R.id.table_state_yufu_count);

        allStateLayout.setOnClickListener(this);
        emptyStateLayout.setOnClickListener(this);
        occupyStateLayout.setOnClickListener(this);
        orderedStateLayout.setOnClickListener(this);
        payStateLayout.setOnClickListener(this);
        lockStateLayout.setOnClickListener(this);
        yufuStateLayout.setOnClickListener(this);

        // Servers below version 8 get no button for flag 6, though its count is still queried and
        // written.
        if (dataManager.getServerVersion() < 8) {
            yufuStateLayout.setVisibility(View.GONE);
        }

    }

    // 商铺餐台集合
    private List<TableItem> tables;

    // 餐台Adapter
    private TableGridAdapter tableAdapter;

    private void initGrid() {
        scrollView.setFactor(3);
        scrollView.setMaxElastic(0.1f);

        // The grid is built in code, and its column count comes from the loader.
        gridView = new TopAwareGridView(context);
        gridView.setHorizontalSpacing(ScreenMetrics.getInstance().dpToPx(12.0f));
        gridView.setVerticalSpacing(ScreenMetrics.getInstance().dpToPx(12.0f));
        gridView.setNumColumns(tableLoader.getColumnCount());
        gridView.setCacheColorHint(0);
        gridView.setFadingEdgeLength(0);
        gridView.setVerticalScrollBarEnabled(false);
        // Transparent cache hint and selector, so taps leave no highlight on grid cells.
        gridView.setSelector(new ColorDrawable(0));
        // 餐台数据
        scrollView.setScrollOverable(gridView);
        // 初始化区域数据、区域列表
        tableData = new ArrayList<HashMap<String, Object>>();
        setupRecyclerAdapter();
        // 设置开台选择监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // position indexes the same tables list the adapter was last given, so it
                    // matches the filtered grid.
                    callback.onTableSelected(view, position, tables.get(position));
                }
            }
        });
        scrollView.scrollListener = new ElasticScrollView.ScrollListener() {
            @Override
            public boolean onTopRefresh() {
                // reload syncs with the server unless demo mode is on.
                reload();
                // Returning false leaves the refresh indicator to be stopped by message 0 later.
                return false;
            }

            @Override
            public boolean onBottomRefresh() {
                // Same sync path as reload, except the top-refresh indicator is not started.
                if (!dataManager.isDemoMode()) {
                    uiHandler.sendEmptyMessage(2);
                    dataManager.setShowDialog(false);
                    // The result arrives in onTimeSynced or onSyncFailed, and both end the
                    // refresh with message 0.
                    tableLoader.syncServerTime(context, dataManager, handler);
                } else {
                    uiHandler.sendEmptyMessage(0);
                    refreshTables();
                }

                return false;
            }
        };

        setupDefaultFilter();
    }

    /**
     * Clicking All first draws local data at once; reload then syncs and redraws.
     */
    private void setupDefaultFilter() {
        if (container != null) {
            onClick(allStateLayout);
        }
        reload();
    }

    /**
     * Repeat clicks on the selected button change nothing. Clicking All then Empty turns Empty
     * blue and All white, and both fields then point at Empty.
     */
    private void highlightStateButton(View view) {
        if (view != selectedView) {
            selectedView = view;
            selectedView.setBackgroundColor(context.getResources().getColor(R.color.table_state_blue));
            if (previousSelectedView != null) {
                previousSelectedView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            previousSelectedView = view;
        }
    }

    /**
     * These setters only store the condition; nothing is redrawn until refreshTables runs.
     */
    public void setStateCondition(String stateCondition) {
        this.stateCondition = stateCondition;
    }

    public void setAreaCondition(String areaCondition) {
        this.areaCondition = areaCondition;
    }

    // 区域数据
    private ArrayList<HashMap<String, Object>> tableData;

    // 区域Adapter
    private AreaAdapter recyclerAdapter;

    /**
     * Refills the shared area list from the loader and installs a fresh adapter on a horizontal
     * layout.
     */
    private void setupRecyclerAdapter() {
        tableData.clear();
        tableLoader.loadAreaList(tableData);
        recyclerAdapter = new AreaAdapter(tableData);
        // One listener instance is kept and reused across adapter rebuilds.
        if (areaListener == null) {
            areaListener = new AreaSelectListener();
        }
        recyclerAdapter.setListener(areaListener);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(recyclerAdapter);
    }

    private AreaSelectListener areaListener;

    private class AreaSelectListener implements AreaAdapter.OnAreaSelectedListener {

        @Override
        public void onAreaSelected(int position, String areaCode) {
            recyclerAdapter.setSelectedIndex(position);
            recyclerAdapter.notifyDataSetChanged();
            // Index 0 is the All entry and clears the area filter. For areaCode "A2" the condition
            // becomes cAreaID='A2'. The current state filter is kept.
            if (position == 0) {
                // 全部的情况下，areaCondition=“1=1”
                areaCondition = "1=1";
            } else {
                areaCondition = "cAreaID='" + areaCode + "'";
            }
            refreshTables();
        }
    }

    public void release() {
        // Dropping pending messages stops a late stopRefresh or startTopRefresh from reaching the
        // scroll view after teardown.
        uiHandler.removeCallbacksAndMessages(null);
        tableLoader.close();
    }

    /**
     * Passed to syncServerTime for the loader's own use.
     */
    private Handler handler = new Handler();
    /**
     * Message 0 ends the scroll view's refresh animation and 1 starts the top one; other codes are
     * ignored.
     */
    private Handler uiHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    scrollView.stopRefresh();
                    break;
                case 1:
                    scrollView.startTopRefresh();
                    break;
            }
        }

        ;
    };

    /**
     * "1=1" is the no-filter value used for All in both conditions.
     */
    private String areaCondition = "1=1";

    private String stateCondition = "1=1";

    @Override
    public void onClick(View view) {
        // Stats events are sent for every button but the flag-6 one. An id not listed keeps the
        // old condition but still highlights and redraws.
        highlightStateButton(view);
        switch (view.getId()) {
            case R.id.table_state_all:
                StatisticsAgent.onEvent(context, "table_state_all");
                stateCondition = "1=1";
                break;
            case R.id.table_state_empty:
                StatisticsAgent.onEvent(context, "table_state_empty");
                stateCondition = "iCurrStateFlg=1";
                break;
            case R.id.table_state_lock:
                StatisticsAgent.onEvent(context, "table_state_lock");
                stateCondition = "iCurrStateFlg=5";
                break;
            case R.id.table_state_occupy:
                StatisticsAgent.onEvent(context, "table_state_occupy");
                stateCondition = "iCurrStateFlg=2";
                break;
            case R.id.table_state_ordered:
                StatisticsAgent.onEvent(context, "table_state_ordered");
                stateCondition = "iCurrStateFlg=4";
                break;
            case R.id.table_state_pay:
                StatisticsAgent.onEvent(context, "table_state_pay");
                stateCondition = "iCurrStateFlg=3";
                break;
            case R.id.table_state_yufu:
                stateCondition = "iCurrStateFlg=6";
                break;
        }
        refreshTables();
    }

    /**
     * 按当前条件提取餐台名称
     */
    public ArrayList<String> getTableNames() {
        // Uses whichever area and state conditions were last set.
        return tableLoader.queryPointNames(context, dataManager, areaCondition, stateCondition);
    }

    /**
     * 刷新桌台的显示
     */
    private void refreshTables() {
        // All queries run on the calling thread while the dialog is up. The grid uses both
        // conditions, but each count uses only the area condition with a fixed state. So, for an
        // area with 10 tables of which 3 have flag 1, the counts read 10 and 3 whatever state
        // filter is active.
        loadingDialog.show();
        long time = System.currentTimeMillis();
        tables = tableLoader.queryPoints(areaCondition, stateCondition);
        String all = tableLoader.countPoints(areaCondition, "1=1");
        String empty = tableLoader.countPoints(areaCondition, "iCurrStateFlg=1");
        String occupy = tableLoader.countPoints(areaCondition, "iCurrStateFlg=2");
        String order = tableLoader.countPoints(areaCondition, "iCurrStateFlg=4");
        String pay = tableLoader.countPoints(areaCondition, "iCurrStateFlg=3");
        String lock = tableLoader.countPoints(areaCondition, "iCurrStateFlg=5");
        String yufu = tableLoader.countPoints(areaCondition, "iCurrStateFlg=6");

        Log.e("tableUi", "cost time:" + (System.currentTimeMillis() - time));
        // The adapter is created on the first refresh; later refreshes swap its list and notify
        // it.
        if (tableAdapter == null) {
            tableAdapter = new TableGridAdapter(tables);
            gridView.setAdapter(tableAdapter);
        } else {
            tableAdapter.setTables(tables);
            tableAdapter.notifyDataSetChanged();
        }
        // Count views exist only after setContainer, so they are skipped without it.
        if (container != null) {
            allCountText.setText(all);
            emptyCountText.setText(empty);
            occupyCountText.setText(occupy);
            orderedCountText.setText(order);
            payCountText.setText(pay);
            lockCountText.setText(lock);
            yufuCountText.setText(yufu);
        }
        loadingDialog.dismiss();
    }

    // 餐台选择网格布局
    private TopAwareGridView gridView;

    public void reload() {
        // Demo mode never contacts the server: it ends any refresh animation and shows local data.
        if (dataManager.isDemoMode()) {
            uiHandler.sendEmptyMessage(0);
            refreshTables();
            return;
        } else {
            uiHandler.sendEmptyMessage(1);
            // Sets the session's show-dialog flag to false before each sync request.
            dataManager.setShowDialog(false);
            tableLoader.syncServerTime(context, dataManager, handler);
        }
    }

    @Override
    public void onTimeSynced(String response) {
        // Ends the refresh, redraws from the synced data, shows a success toast, then reports to
        // the callback.
        uiHandler.sendEmptyMessage(0);
        refreshTables();
        Toast.makeText(context, context.getResources().getString(R.string.TableUpOK), Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.onTableUpSucceeded(response);
        }
    }

    @Override
    public void onSyncFailed(String error) {
        // Here the callback is told before the redraw, and the grid falls back to whatever local
        // data exists.
        uiHandler.sendEmptyMessage(0);
        if (callback != null) {
            callback.onTableUpFailed(error);
        }
        // 同步失败时显示本地数据
        refreshTables();
    }

}
