/*
 * Binds rows of the Point_Table query to grid cells. Each row becomes a TableItem: code from _id,
 * area from cPointID, name from cName, and the Flag column as capacity. That item is set as the
 * view's tag for the click handler. Flag 0 and 1 choose the cell background and text color.
 */
package cn.com.pelribex.canyin7.server.table.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.table.model.TableItem;

/**
 * 餐桌Grid模块的cursor adapter
 */

public class TableCursorAdapter extends SimpleCursorAdapter {

    @TargetApi(11)
    public TableCursorAdapter(Context context, int layout, Cursor c, String[] from,
                              int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // bindView does not call super, so the from/to column mapping passed to the constructor is
        // not applied; the name is written to table_grid_name here instead.
        TextView nameView = (TextView) view.findViewById(R.id.table_grid_name);

        TableItem table = new TableItem();
        table.setCode(cursor.getString(cursor.getColumnIndex("_id")));
        table.setAreaId(cursor.getString(cursor.getColumnIndex("cPointID")));
        table.setName(cursor.getString(cursor.getColumnIndex("cName")));
        int capacity = cursor.getInt(cursor.getColumnIndex("Flag"));
        table.setCapacity(capacity);
        nameView.setText(table.getName());
        view.setTag(table);

        // Only 0 and 1 set a background and color; other values leave the cell as it was.
        switch (capacity) {
            case 0:
                view.setBackgroundResource(R.drawable.selector_tab_kx);
                nameView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 1:
                view.setBackgroundResource(R.drawable.selector_tab_zy);
                nameView.setTextColor(context.getResources().getColor(R.color.table_state_occupy_text));
                break;
        }
    }
}
