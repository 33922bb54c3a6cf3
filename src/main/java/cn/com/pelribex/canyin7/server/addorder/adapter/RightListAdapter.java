/*
 * Backs a pinned-header list in which section i is the tag sections[i] and its rows are the inner
 * list rows[i]. The two lists must therefore line up in length and order. Each row shows name,
 * price per unit, an optional status marker and one control set. The control set is chosen from
 * multiSizeFlag, setMealFlag, splitEnabled and the count and item count that orderManager holds
 * for the row's id. Buttons carry the row's OrderItem as their tag and forward it to
 * OrderItemListener. Binding a row with a nonzero stored count also writes that count into the
 * item's qty.
 */
package cn.com.pelribex.canyin7.server.addorder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.server.addorder.AddOrderData;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItem;
import cn.com.pelribex.canyin7.server.addorder.model.OrderItemTag;
import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.views.pinnedheaderlistview.PinnedHeaderListAdapter;

import java.util.List;

public class RightListAdapter extends PinnedHeaderListAdapter {

    /**
     * sections is fixed at construction while rows can be swapped with setRows. A replacement must
     * still have one inner list per section.
     */
    private List<OrderItemTag> sections;
    private List<List<OrderItem>> rows;
    private OrderItemListener listener;
    private Context context;
    private AddOrderData orderManager;
    private boolean splitEnabled;

    public RightListAdapter(Context context, AddOrderData orderManager, boolean splitEnabled,
                            OrderItemListener l, List<OrderItemTag> sections,
                            List<List<OrderItem>> rows) {
        super();
        this.context = context;
        this.orderManager = orderManager;
        this.splitEnabled = splitEnabled;
        this.listener = l;
        this.sections = sections;
        this.rows = rows;
    }

    /**
     * Only replaces the reference. Nothing here triggers a redraw, so the new rows appear the next
     * time the list rebinds.
     */
    public void setRows(List<List<OrderItem>> rows) {
        this.rows = rows;
    }

    @Override
    public Object getChild(int sectionIndex, int rowIndex) {
        return rows.get(sectionIndex).get(rowIndex);
    }

    @Override
    public long getChildId(int sectionIndex, int rowIndex) {
        // Ids are row indexes within a section, so the same id repeats in every section.
        return rowIndex;
    }

    @Override
    public int getSectionCount() {
        Log.d("RightListAdapter", "getSectionCount: " + sections.size());
        return sections.size();
    }

    @Override
    public int getChildCount(int sectionIndex) {
        return rows.get(sectionIndex).size();
    }

    @Override
    public View getChildView(int sectionIndex, int rowIndex,
                             View convertView, ViewGroup parent) {
        // New rows are inflated and every child view is looked up into a RightItemHolder stored as
        // the view tag. Recycled rows reuse that holder, so every visibility below must be set
        // explicitly on every bind.
        View view;
        RightItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_add_order, null);
            holder = new RightItemHolder();
            holder.textPart = (LinearLayout) view.findViewById(R.id.layout_textpart);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.markerGroup = (LinearLayout) view
                    .findViewById(R.id.btn_marker_group);
            holder.markerNum = (TextView) view.findViewById(R.id.btn_marker_num);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.divideLine = view.findViewById(R.id.v_divide_line);
            holder.splitText = (TextView) view.findViewById(R.id.tvSplited);
            holder.sizeButton = (Button) view.findViewById(R.id.btn_size);
            holder.modifyGroup = (LinearLayout) view.findViewById(R.id.group_modify_num);
            holder.addFirstButton = (ImageView) view.findViewById(R.id.btn_add_first);
            holder.minusButton = (ImageView) view.findViewById(R.id.btn_sub);
            holder.count = (TextView) view.findViewById(R.id.tv_count);
            holder.plusButton = (ImageView) view.findViewById(R.id.btn_plus);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RightItemHolder) view.getTag();
        }
        OrderItem rItem = rows.get(sectionIndex).get(rowIndex);
        holder.name.setText(rItem.name);
        holder.name.getPaint().setFakeBoldText(true);
        // Plain concatenation: a price of 12.5 with unitName "kg" shows "¥ 12.5/kg".
        holder.price.setText("¥ " + rItem.price + "/" + rItem.unitName);
        // status 4, 7 and 5 each show a marker. Any other value hides it, which also clears a
        // marker left on a recycled row.
        switch (rItem.status) {
            case 4:
                holder.markerNum.setVisibility(View.VISIBLE);
                holder.markerNum
                        .setBackgroundResource(R.drawable.shape_item_flag_tao);
                holder.markerNum.setText("套");
                holder.markerNum.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 7:
                holder.markerNum.setVisibility(View.VISIBLE);
                holder.markerNum
                        .setBackgroundResource(R.drawable.shape_item_flag_empty);
                holder.markerNum.setText("沽");
                holder.markerNum.setTextColor(Color.parseColor("#e48925"));
                break;
            case 5:
                holder.markerNum.setVisibility(View.VISIBLE);
                holder.markerNum.setBackgroundResource(R.drawable.shape_item_flag_basic);
                // A nonzero multiSizeFlag shows only the character. Zero appends currentSaleQty formatted
                // to one decimal.
                if (rItem.multiSizeFlag != 0) {
                    holder.markerNum.setText("限");
                } else {
                    holder.markerNum.setText("限 " + MoneyFormat.formatOneDecimal(rItem.currentSaleQty));
                }
                holder.markerNum.setTextColor(Color.parseColor("#e48925"));
                break;
            default:
                holder.markerNum.setVisibility(View.GONE);
        }
        // The divider is hidden on the last row of each section only. INVISIBLE keeps its space,
        // so row height stays the same.
        if (rowIndex == rows.get(sectionIndex).size() - 1) {
            view.findViewById(R.id.v_divide_line).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.v_divide_line).setVisibility(View.VISIBLE);
        }

        // Rows with a nonzero multiSizeFlag offer only the size button; all count controls are hidden.
        if (rows.get(sectionIndex).get(rowIndex).multiSizeFlag != 0) {
            holder.splitText.setVisibility(View.GONE);
            holder.modifyGroup.setVisibility(View.VISIBLE);
            holder.sizeButton.setVisibility(View.VISIBLE);
            holder.addFirstButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);
        } else {
            // The count is read as text. The same string is parsed for the zero test and shown
            // as-is in the badge; for example, "2.0" parses to 2.0, counts as nonzero and displays
            // as "2.0". A string that is not a number makes parseFloat throw
            // NumberFormatException.
            String countString = orderManager.queryString(rItem.id, "-1");
            float count = Float.parseFloat(countString);
            boolean hasItems = (count != 0);
            // Set meals, and rows shown with splitting disabled, offer only the add
            // button. A count badge appears when the quantity is nonzero.
            if (rItem.setMealFlag == 1 || ! splitEnabled) {
                holder.modifyGroup.setVisibility(View.VISIBLE);
                holder.splitText.setVisibility(View.GONE);
                holder.addFirstButton.setVisibility(View.VISIBLE);
                holder.sizeButton.setVisibility(View.GONE);
                holder.plusButton.setVisibility(View.GONE);
                holder.minusButton.setVisibility(View.GONE);
                if (hasItems) {
                    holder.count.setVisibility(View.VISIBLE);
                    holder.count.setText(countString);
                } else {
                    holder.count.setVisibility(View.GONE);
                }
            } else {
                // When orderManager reports more than one entry for this id, the count controls
                // give way to a text label. The count is then left unedited from this row.
                if (orderManager.getItemCount(rItem.id) > 1) {
                    holder.modifyGroup.setVisibility(View.GONE);
                    holder.splitText.setVisibility(View.VISIBLE);
                    holder.splitText.setText("已拆分");
                } else {
                    holder.modifyGroup.setVisibility(View.VISIBLE);
                    holder.splitText.setVisibility(View.GONE);
                    if (hasItems) {
                        holder.addFirstButton.setVisibility(View.GONE);
                        holder.count.setVisibility(View.VISIBLE);
                        holder.sizeButton.setVisibility(View.GONE);
                        holder.plusButton.setVisibility(View.VISIBLE);
                        holder.minusButton.setVisibility(View.VISIBLE);
                        // Writes the parsed count into the item itself, so the same object handed
                        // to onPlus or onMinus carries the current quantity.
                        rows.get(sectionIndex).get(rowIndex).qty = Double.valueOf(countString);
                        holder.count.setText(countString);
                    } else {
                        holder.addFirstButton.setVisibility(View.VISIBLE);
                        holder.sizeButton.setVisibility(View.GONE);
                        holder.plusButton.setVisibility(View.GONE);
                        holder.minusButton.setVisibility(View.GONE);
                        holder.count.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Tags and listeners are set again on every bind, so a recycled button always reports the
        // item its row now shows. The null check covers a button whose tag was never set.
        holder.sizeButton.setTag(rItem);
        holder.sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    listener.onSelectSize(item);
                }
            }
        });

        holder.addFirstButton.setTag(rItem);
        holder.addFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    listener.onAddFirst(item);
                }
            }
        });

        holder.plusButton.setTag(rItem);
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    listener.onPlus(item);
                }
            }
        });

        holder.minusButton.setTag(rItem);
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    listener.onMinus(item);
                }
            }
        });

        return view;
    }

    /**
     * Headers are inflated once and then reused from convertView. Only the section name text
     * changes per bind.
     */
    @Override
    public View getSectionHeaderView(int sectionIndex, View convertView,
                                     ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.header_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        // Set on every bind, so a reused header stays non-clickable.
        layout.setClickable(false);
        TextView textView = (TextView) layout.findViewById(R.id.textItem);
        textView.setText(sections.get(sectionIndex).name);
        return layout;
    }

    /**
     * Holds the child views of one inflated row, looked up once in getChildView and read back from
     * the row's tag on reuse.
     */
    static class RightItemHolder {
        LinearLayout textPart;
        TextView name;
        LinearLayout markerGroup;
        TextView price;
        TextView count;
        TextView markerNum;
        View divideLine;
        TextView splitText;
        LinearLayout modifyGroup;
        ImageView addFirstButton;
        ImageView minusButton;
        ImageView plusButton;
        Button sizeButton;
    }

}
