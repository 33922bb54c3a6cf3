/*
 * Shows method classes as a row of tabs, where exactly one position is highlighted with a visible
 * indicator and a focus text colour. A tap stores the tapped position and redraws every row. It
 * then tells the registered listener, which MethodClassFragment uses to reload its method list for
 * that class. selectedPosition starts at 0, which matches the fragment loading class 0 on start.
 */
package cn.com.pelribex.canyin7.server.method;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

import java.util.List;

public class MethodClassAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private List<MethodBean> methods;
    private OnClassSelectListener listener;
    /**
     * Starts at 0 and changes only in onClick; the fragment reads it through getSelectedPosition.
     */
    private int selectedPosition;

    public MethodClassAdapter(List<MethodBean> methods) {
        this.methods = methods;
    }

    public void setListener(OnClassSelectListener listener){
        this.listener = listener;
    }

    /**
     * Called after a tap with the index of the newly selected class in the list.
     */
    public interface OnClassSelectListener{
        void onClassSelected(int position);
    }

    @Override
    public MethodClassHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new MethodClassHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_method_class,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MethodClassHolder holder = (MethodClassHolder)viewHolder;
        holder.position = position;
        holder.nameView.setText(methods.get(position).getName());
        // The position is stored as a tag so onClick can read which class was tapped.
        holder.groupView.setTag(position);
        holder.groupView.setOnClickListener(this);
        // Both branches set the indicator and the colour because recycled holders may still show
        // another row's state.
        if(selectedPosition==position){
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.table_state_text_focus));
        }else{
            holder.indicatorView.setVisibility(View.INVISIBLE);
            holder.nameView.setTextColor(holder.nameView.getResources().getColor(R.color.table_state_text_normal));
        }
    }

    @Override
    public int getItemCount() {
        return methods==null?0:methods.size();
    }

    @Override
    public void onClick(View v) {
        // The position is updated and the rows redrawn before the listener runs, so the highlight
        // already matches when the listener reloads the methods.
        selectedPosition = (int) v.getTag();
        notifyDataSetChanged();
        if(listener!=null){
            listener.onClassSelected(selectedPosition);
        }
    }

    public static class MethodClassHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View indicatorView;
        public int position;
        public View groupView;

        public MethodClassHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_method_class_name);
            indicatorView = itemView.findViewById(R.id.v_method_class_indicator);
            groupView = itemView.findViewById(R.id.layout_method_class_group);
        }
    }

    /**
     * Read when switching back to common mode so that the method list for the last tapped class
     * can be restored.
     */
    public int getSelectedPosition(){
        return selectedPosition;
    }
}
