/*
 * Binds a list of plain strings to rows, writing each item into the row's tv_name text view when
 * convert is called with that row's holder.
 */
package cn.com.pelribex.canyin7.server.setting;

import android.content.Context;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.adapter.CommonAdapter;
import cn.com.pelribex.canyin7.adapter.CommonViewHolder;

import java.util.List;

public class TextItemAdapter extends CommonAdapter<String> {

    public TextItemAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, String item) {
        TextView textView = (TextView) holder.findView(R.id.tv_name);
        textView.setText(item);

    }

}
