/*
 * Base adapter for one-line text lists. It inflates the platform simple_list_item_1 row, reuses
 * recycled rows, and leaves only the text binding to subclasses through bindView.
 */
package cn.com.pelribex.canyin7.crm.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 单行文字列表的适配器，子类只需把数据填入 TextView
 */
public abstract class BaseListAdapter<T extends List<?>> extends BaseAdapter {
    protected T data;

    public BaseListAdapter(T data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem still dereferences data, so positions are only
        // valid while a list is set.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // The cast holds because the root of simple_list_item_1 is a TextView. A recycled row is
        // rebound in full, so bindView must set the text on every call.
        bindView(position, (TextView) convertView);
        return convertView;
    }

    protected abstract void bindView(int position, TextView v);
}
