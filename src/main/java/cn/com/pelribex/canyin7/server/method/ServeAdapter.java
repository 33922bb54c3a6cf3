/*
 * A single-choice list of serve options that keeps at most one selected MethodBean. A tap on a row
 * replaces the selection with that row's bean and redraws the list; tapping the same row again
 * does not clear it. A row shows as checked when its id equals the selected bean's id.
 * ServeFragment seeds the selection from the order loader and reads it back through getSelected.
 */
package cn.com.pelribex.canyin7.server.method;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

import java.util.List;

public class ServeAdapter extends BaseAdapter implements View.OnClickListener{
    private List<MethodBean> items;
    /**
     * Either the preselected bean from setSelected or the last tapped row; stays null until one of
     * those happens.
     */
    private MethodBean selected;

    public void setItems(List<MethodBean> items){
        this.items = items;
    }

    public void setSelected(MethodBean selected){
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items==null?null:items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServeItemHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_serve_item,parent,false);
            holder = new ServeItemHolder();
            holder.layout = (ViewGroup) convertView.findViewById(R.id.layout_serve_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_serve_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_serve_check);
            convertView.setTag(holder);
        }else{
            holder = (ServeItemHolder)convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(this);
        // Matches by id rather than by object, so a preselected bean from the loader checks the
        // row with the same id even if the two are different instances.
        if(selected!=null&&items.get(position).getId().equals(selected.getId())){
            holder.checkView.setSelected(true);
        }else{
            holder.checkView.setSelected(false);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        // Tapping a row replaces the choice; the selection cannot go back to null through a tap.
        selected = items.get(pos);
        notifyDataSetChanged();
    }

    private class ServeItemHolder{
        ViewGroup layout;
        TextView nameView;
        ImageView checkView;
    }

    public MethodBean getSelected(){
        return selected;
    }
}
