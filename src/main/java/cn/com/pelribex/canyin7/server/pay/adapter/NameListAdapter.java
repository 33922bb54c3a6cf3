/*
 * Fills each row of a CommonAdapter list with one string, set as the text of the row's tv_name
 * view. The caller chooses the row layout through layoutId.
 */
package cn.com.pelribex.canyin7.server.pay.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.adapter.CommonAdapter;
import cn.com.pelribex.canyin7.adapter.CommonViewHolder;

import java.util.List;

public class NameListAdapter extends CommonAdapter<String> {

    public NameListAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, String item) {
        TextView tv = (TextView) holder.findView(R.id.tv_name);
        tv.setText(item);
    }
}
