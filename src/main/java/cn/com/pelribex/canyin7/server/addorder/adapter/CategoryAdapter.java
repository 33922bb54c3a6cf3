/*
 * Shows the categories as a single-column list, styling each row's label by that category's
 * checked flag. The adapter never changes checked itself. Clicking a row finds the category's
 * index and converts it into a flat position in a list where each category takes one header row
 * plus its sub rows. That sum adds getSubCount(i) + 1 for every earlier category. The adapter then
 * calls onSelectPosition with that sum, then onSelectCategory with the index. For example, with
 * sub counts 3 and 2, clicking category 2 gives (3+1)+(2+1) = 7.
 */
package cn.com.pelribex.canyin7.server.addorder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;
import com.stats.agent.StatisticsAgent;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private CategorySelectListener listener;
    private Context context;
    private List<OrderItemTag> categories;
    private LayoutInflater inflater;

    /**
     * The list, context and listener are kept by reference. The click handler reads categories and
     * calls listener whenever a row is clicked, so both must stay valid while the list is shown.
     */
    public CategoryAdapter(Context context,
                           List<OrderItemTag> categories,
                           CategorySelectListener l) {
        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(context);
        listener = l;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        // A null convertView means a new row must be inflated and its label looked up once. A
        // recycled row gets its cached holder back from the view tag.
        if (convertView == null) {
            holder = new CategoryHolder();
            convertView = inflater.inflate(R.layout.left_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_item_name);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        // The category object, not the position, is stored on the label. The click handler
        // recovers the index from it with indexOf, which matches by equals and returns the first
        // match.
        holder.label.setTag(categories.get(position));
        holder.label.setText(categories.get(position).name);
        // Both branches set background, text colour and padding, so a recycled label never keeps
        // the other state's look.
        if (categories.get(position).checked) {
            holder.label.setBackgroundColor(parent.getContext().getResources()
                    .getColor(R.color.white));
            holder.label.setTextColor(Color.parseColor("#333333"));
            holder.label.setPadding(
                    ScreenMetrics.getInstance().dpToPx(20.0F), 0, 0, 0);
        } else {
            holder.label.setBackgroundDrawable(parent.getContext().getResources()
                    .getDrawable(R.drawable.normal_left));
            holder.label.setTextColor(Color.parseColor("#7a7a7a"));
            holder.label.setPadding(ScreenMetrics.getInstance().dpToPx(20.0F), 0, 0, 0);
        }
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name uses the position captured when this row was bound; the index
                // used below is looked up again from the tag.
                StatisticsAgent.onEvent(context, "typefragment_click_" + position);
                OrderItemTag tag = (OrderItemTag) v.getTag();
                // 找到一级栏目排第几个
                int index = categories.indexOf(tag);
                int count = 0;
                for (int i = 0; i < index; i++) {
                    count += listener.getSubCount(i) + 1;
                }
                listener.onSelectPosition(count);
                listener.onSelectCategory(index);
            }
        });
        return convertView;
    }

    /**
     * Caches the label of one inflated row so rebinding skips findViewById.
     */
    class CategoryHolder {
        TextView label;
    }

    /**
     * The click handler calls getSubCount once for each category before the clicked one, then
     * onSelectPosition, then onSelectCategory, in that order.
     */
    public interface CategorySelectListener {
        /**
         * 获取子菜单总数(不包含头偏有的总数之和)
         * @param position 分类位置
         * @return 子菜单总数
         */
        int getSubCount(int position);

        /**
         * 当选择位置的时候回调
         * @param position 列表位置
         */
        void onSelectPosition(int position);

        /**
         * 当选择分类的时候回调
         * @param position 分类位置
         */
        void onSelectCategory(int position);
    }

}
