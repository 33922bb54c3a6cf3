/*
 * Lists OrderItemTag entries in a RecyclerView and shows the indicator only on the row at
 * selectedPosition. A tap on a row's area passes that holder's bound position to
 * OnTypeSelectedListener. The adapter never changes selectedPosition itself: the caller picks the
 * selection through setSelectedPosition and then has the rows rebound.
 */
package cn.com.pelribex.canyin7.xiaomai.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;

import java.util.List;

@Deprecated
public class TypeAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<OrderItemTag> items;
    /**
     * Starts at 0, so the first row is marked before any tap.
     */
    private int selectedPosition;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeHolder((TypeHolder) holder, position);
    }


    public interface OnTypeSelectedListener {
        void onTypeSelected(int position);
    }

    private OnTypeSelectedListener listener;

    public TypeAdapter(List<OrderItemTag> items) {
        this.items = items;
        this.selectedPosition = 0;
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }



    public TypeHolder createTypeHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_typelist_item, parent, false);
        return new TypeHolder(itemView);
    }

    public void bindTypeHolder(TypeHolder holder, int position) {
        holder.position = position;
        holder.item = items.get(position);
        holder.nameView.setText(holder.item.getName());
        // The holder itself is the tag, so onClick reads whatever position the holder was last
        // bound to.
        holder.areaView.setTag(holder);


        holder.areaView.setOnClickListener(this);
        if (selectedPosition == position) {
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space in the row layout.
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // items must be non-null, since the constructor stores it as given and this has no null
        // check.
        return items.size();
    }


    /**
     * Only stores the index; rows show the new indicator only after the RecyclerView rebinds them.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            TypeHolder holder = (TypeHolder) v.getTag();
            listener.onTypeSelected(holder.position);
        }
    }

    public static class TypeHolder extends RecyclerView.ViewHolder {
        public View areaView;
        public TextView nameView;
        public OrderItemTag item;
        public int position;
        public View indicatorView;

        public TypeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.type_name);
            indicatorView = itemView.findViewById(R.id.type_indicator);
            areaView = itemView.findViewById(R.id.area_layout);
        }
    }
}
