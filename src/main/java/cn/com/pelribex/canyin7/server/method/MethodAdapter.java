/*
 * Shows make-methods as a checkable list where each tap toggles that method in or out of a
 * selection map keyed by method id. The map is supplied from outside and stored by reference, so
 * every toggle writes straight into the caller's map. MethodClassFragment passes in the order
 * helper's detail map this way. getView reads both the item list and the map, so setItems and
 * setSelectedMap must be called before rows are bound. getSelectedItems copies the map's values
 * into a new list for the caller.
 */
package cn.com.pelribex.canyin7.server.method;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 这个类主要是用来显示做法
 */

public class MethodAdapter extends BaseAdapter implements View.OnClickListener{
    private List<MethodBean> items;
    /**
     * Keyed by method id; a row counts as checked when this map holds a bean whose id equals the
     * row's id.
     */
    private Map<String,MethodBean> selected;

    public void setItems(List<MethodBean> items){
        this.items = items;
    }

    public void setSelectedMap(Map<String,MethodBean> selected){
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
        MethodItemHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_method_item,parent,false);
            holder = new MethodItemHolder();
            holder.layout = (ViewGroup) convertView.findViewById(R.id.layout_method_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_method_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_method_check);
            convertView.setTag(holder);
        }else{
            holder = (MethodItemHolder)convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        // The row position is kept as a tag so that onClick can find the item, and it is rewritten
        // on every bind because convert views are reused for other rows.
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(this);
        MethodBean methodBean = selected.get(items.get(position).getId());
        if(methodBean!=null&&methodBean.getId().equals(items.get(position).getId())){
            holder.checkView.setSelected(true);
        }else{
            holder.checkView.setSelected(false);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        // Toggle: the first tap on id "12" puts that bean into the map, and a second tap removes
        // it.
        MethodBean old=selected.get(items.get(pos).getId());
        if(old!=null&&old.getId().equals(items.get(pos).getId())){
            selected.remove(items.get(pos).getId());
        }else{
            selected.put(items.get(pos).getId(),items.get(pos));
        }
        // Redraws all rows so the check marks follow the updated map.
        notifyDataSetChanged();
    }

    private class MethodItemHolder{
        ViewGroup layout;
        TextView nameView;
        ImageView checkView;
    }

    /**
     * Returns a new list, so a caller can append to it without touching the map; the order is the
     * map's iteration order.
     */
    public List<MethodBean> getSelectedItems(){
        List<MethodBean> methodBeen = new ArrayList<>();
        for(MethodBean methodBean:selected.values()){
            methodBeen.add(methodBean);
        }
        return methodBeen;
    }
}
