/*
 * Builds one button per OrderItemData unit for a flow layout, showing the size name styled by
 * sellout and sale-limit flags. It tracks a single selected index, where -1 means none. selectUnit
 * only moves that index; getView applies it when buttons are next built and remembers the selected
 * button. Clicking a different button deselects the remembered view, selects the clicked one and
 * notifies the listener. Clicking the already-selected button does nothing.
 */
package cn.com.pelribex.canyin7.server.addorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemData;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.views.flow.FlowAdapter;

import java.util.List;

public class UnitFlowAdapter extends FlowAdapter implements View.OnClickListener{

    private List<OrderItemData> units;
    /**
     * Set by getView for the selected position and by onClick, so the next click can clear the old
     * button's selected state.
     */
    private View selectedView;

    private int selectedIndex;

    private OnUnitSelectListener listener;

    public OrderItemData getSelectedUnit() {
        return selectedIndex != -1 ? units.get(selectedIndex) : null;
    }

    /**
     * 设置之前选中的单品,若传入的单品为空就会取消选择之前的单品
     * @param u 要选中的单品
     */
    public void selectUnit(OrderItemData u) {
        // A null list or unit clears the selection. Otherwise the first unit with an equal sizeId
        // becomes selected. If none matches, selectedIndex keeps its previous value.
        if (units == null || u == null) {
            selectedIndex = -1;
            return;
        }

        for (int i = 0; i < units.size(); i++) {
            if (u.getSizeId().equals(units.get(i).getSizeId())) {
                selectedIndex = i;
                return;
            }
        }
    }

    public UnitFlowAdapter(List<OrderItemData> units, OnUnitSelectListener listener) {
        super();
        this.units = units;
        this.listener = listener;
        selectedIndex = -1;
    }

    @Override
    public int getCount() {
        return units == null ? 0 : units.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // A new button is inflated on every call, with no reuse.
        View button = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item_btn, null);
        TextView unitName = (TextView) button.findViewById(R.id.item_btn_name);
        OrderItemData unit = units.get(position);
        unitName.setText(unit.getSizeName());

        // The sellout flag is checked first, so a unit with both flags set gets the sellout style
        // and no remaining quantity.
        if (unit.getSelloutFlag() == 1) {
            unitName.setTextColor(parent.getContext().getResources()
                    .getColorStateList(R.color.selector_unit_saleout_tv));
            unitName.setBackgroundDrawable(parent.getContext().getResources()
                    .getDrawable(R.drawable.selector_unit_saleout_bg));

        } else if (unit.getSaleLimitFlag() == 1) {
            unitName.setTextColor(parent.getContext().getResources()
                    .getColorStateList(R.color.selector_unit_limit_tv));
            unitName.setBackgroundDrawable(parent.getContext().getResources()
                    .getDrawable(R.drawable.selector_unit_limit_bg));
            // For a size "Large", the remaining quantity formatted to one decimal follows after
            // two spaces.
            unitName.setText(unit.getSizeName() + "  " + MoneyFormat.formatOneDecimal(unit.getCurrentSaleQty()));
        } else {
            unitName.setTextColor(parent.getContext().getResources()
                    .getColorStateList(R.color.selector_unit_normal_tv));
            unitName.setBackgroundDrawable(parent.getContext().getResources()
                    .getDrawable(R.drawable.selector_unit_normal_bg));
        }
        unitName.setOnClickListener(this);
        // The position is stored as an Integer tag for onClick to read back.
        unitName.setTag(position);
        unitName.setSelected(position == selectedIndex);
        if (position == selectedIndex) {
            selectedView = unitName;
        }
        return button;

    }

    public interface OnUnitSelectListener{
        void onUnitSelected(int position, OrderItemData unit);
    }

    @Override
    public void onClick(View v) {
        // Positions come only from tags set in getView, so the index matches units.
        int position = (Integer) v.getTag();
        if (position != selectedIndex) {
            selectedIndex = position;
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = v;
            v.setSelected(true);
            listener.onUnitSelected(position, units.get(position));
        }
    }
}
