/*
 * Lets the user mark tables by writing to a local Point_Select table. A horizontal area strip,
 * built from Point_Area and headed by a synthetic "全部" entry, filters a grid of rows from
 * Point_Table. Picking an area rebuilds the WHERE clause and re-queries the grid. Tapping a table
 * inserts or deletes its Point_Select row according to the row's Flag value, then re-queries
 * again. Both the back key and the back button finish with RESULT_OK, and any cursor still open is
 * closed in onDestroy.
 */
package cn.com.pelribex.canyin7.server.table.activity;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.server.table.adapter.AreaAdapter;
import cn.com.pelribex.canyin7.server.table.adapter.TableCursorAdapter;
import cn.com.pelribex.canyin7.server.table.model.TableItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 台位管理模块
 */
public class ManageTableActivity extends TCSLActivity {

    private ImageView backButton;
    private RecyclerView areaList;
    private GridView tableGrid;

    private Cursor areaCursor;
    private Cursor tableCursor;
    private Cursor pointCursor;

    private final int columnCount = 3;

    private AreaAdapter areaAdapter;
    private TableCursorAdapter gridAdapter;
    private AreaSelectListener areaSelectListener;
    private DatabaseHelper dbHelper;

    /**
     * WHERE fragments joined with " and " in loadTables. "1=1" is an always-true placeholder that
     * keeps the clause valid when no filter applies. In this class tableFilter is only ever "1=1",
     * while areaFilter follows the selected area.
     */
    private String areaFilter = "1=1";
    private String tableFilter = "1=1";
    private ArrayList<HashMap<String, Object>> tableMaps;
    private int selectedAreaIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_table);
        findViews();
        initData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        if (areaCursor != null && !areaCursor.isClosed()) {
            areaCursor.close();
        }
        if (tableCursor != null && !tableCursor.isClosed()) {
            tableCursor.close();
        }
        if (pointCursor != null && !pointCursor.isClosed()) {
            pointCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back finishes with RESULT_OK and the left slide animation, the same as the back button,
        // and consumes the event.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        } else
            return super.dispatchKeyEvent(event);
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.table_manage_back);
        areaList = (RecyclerView) findViewById(R.id.table_manage_area);
        tableGrid = (GridView) findViewById(R.id.table_manage_grid);
        findViewById(R.id.table_manage_warning).setVisibility(View.VISIBLE);
    }

    private void initData() {
        dbHelper = appSession.getManageDb(this);
        tableMaps = new ArrayList<>();
        selectedAreaIndex = 0;
        // loadAreas runs before setListeners, which is why it creates the area listener itself
        // when none exists yet.
        loadAreas();
        loadTables();
    }

    private void setListeners() {
        areaSelectListener = new AreaSelectListener();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the TableItem that TableCursorAdapter.bindView attached; a view
                // without one is ignored.
                TableItem table = (TableItem) view.getTag();
                String sql;
                Object[] args;
                if (table != null) {
                    // Flag, stored as the item's capacity, decides the action. Flag 0 inserts a
                    // Point_Select row with the table code and its cPointID. Any other value
                    // deletes every Point_Select row with that code.
                    if (table.getCapacity() == 0) { //加入已选台位
                        String curarea = table.getAreaId();
                        String curCode = table.getCode();
                        sql = "INSERT INTO Point_Select (cCode,cPointID) VALUES (? , ?)";
                        args = new Object[]{curCode, curarea};
                    } else {  //从已选台位移除
                        String curCode = table.getCode();
                        sql = "DELETE FROM Point_Select WHERE cCode=?";
                        args = new Object[]{curCode};
                    }
                    dbHelper.getWritableDatabase().execSQL(sql, args);
                    // Re-querying after the write redraws the grid from the database.
                    loadTables();
                }
            }
        });
    }

    private void loadAreas() {
        tableMaps.clear();
        HashMap<String, Object> map = new HashMap<>();
        // Column 0 is a constant _id; the loop reads cAreaID and cName by index 1 and 2.
        String sql3 = "SELECT 0 as _id,cAreaID,cName FROM [Point_Area]";
        areaCursor = dbHelper.query(sql3, null);
        // Index 0 is the "全部" entry, whose id holds the always-true filter. onAreaSelected handles
        // position 0 on its own and never uses that id.
        map.put("cAreaID", "1=1");
        map.put("cName", "全部");
        tableMaps.add(map);
        try {
            while (areaCursor.moveToNext()) {
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("cAreaID", areaCursor.getString(1));
                map2.put("cName", areaCursor.getString(2));
                tableMaps.add(map2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed once its rows are copied into maps, so the adapter works only
            // from tableMaps.
            areaCursor.close();
        }

        areaAdapter = new AreaAdapter(tableMaps);
        if (areaSelectListener == null)
            areaSelectListener = new AreaSelectListener();
        areaAdapter.setListener(areaSelectListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        areaList.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        areaList.setItemAnimator(itemAnimator);
        areaList.setAdapter(areaAdapter);
    }

    private void loadTables() {
        if (tableCursor != null && !tableCursor.isClosed()) {
            tableCursor.close();
        }

        // cCode is aliased as _id because the cursor adapter needs a column of that name. With
        // area "A" selected the query reads "... FROM Point_Table where cAreaID='A' and 1=1 order
        // by cCode".
        String sql2 = "SELECT cCode as _id,cName, Flag,cPointID  FROM Point_Table where " + areaFilter + " and " + tableFilter + " order by " + "cCode";
        tableCursor = dbHelper.query(sql2, null);
        if (gridAdapter != null) {
            // The adapter and grid are created only on the first call; later calls swap the new
            // cursor into the existing adapter.
            gridAdapter.changeCursor(tableCursor);
        } else {
            gridAdapter = new TableCursorAdapter(this, R.layout.adapter_table_state_grid_item,
                    tableCursor, new String[]{"_id"}, new int[]{R.id.tvTable}, 0);
            tableGrid.setAdapter(gridAdapter);
        }
    }

    /**
     * 区域选择的具体回调接口的实现
     */
    private class AreaSelectListener implements AreaAdapter.OnAreaSelectedListener {

        @Override
        public void onAreaSelected(int position, String areaId) {
            // The highlight moves only because this listener sets it and calls
            // notifyDataSetChanged; the adapter does not change it on click.
            areaAdapter.setSelectedIndex(position);
            areaAdapter.notifyDataSetChanged();
            if (position == 0) {
                areaFilter = "1=1";
            } else {
                // sqlEscapeString wraps the id in single quotes and doubles any inner single
                // quote, so id A'1 becomes cAreaID='A''1'.
                areaFilter = "cAreaID=" + DatabaseUtils.sqlEscapeString(String.valueOf(areaId));
            }
            loadTables();
        }
    }
}
