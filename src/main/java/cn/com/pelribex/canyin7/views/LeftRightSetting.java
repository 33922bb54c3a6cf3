/*
 * Settings row with a title on the left and a selectable icon on the right, inflated from a layout
 * into itself. The constructor binds the views first and then reads XML attributes for the title,
 * icon, icon size and initial selection, because applying them needs the bound views. Tapping the
 * row toggles the icon's selected state and reports the new state to the optional callback.
 */
package cn.com.pelribex.canyin7.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.callback.BooleanCallback;

/**
 * 左标题,右图标的控件
 */
public class LeftRightSetting extends LinearLayout {

    private BooleanCallback selectedListener;

    private TextView titleView;
    private ImageView icon;
    private View rootView;
    private ConstraintLayout container;
    private int iconWidth = 0;
    private int iconHeight = 0;
    private int iconResId;
    private String title;

    public LeftRightSetting(Context context) {
        this(context, null);
    }

    public LeftRightSetting(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftRightSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable
                .LeftAndRight);
        if (attrArray.hasValue(R.styleable.LeftAndRight_lrTitle)) {
            title = attrArray.getString(R.styleable.LeftAndRight_lrTitle);
        }
        if (attrArray.hasValue(R.styleable.LeftAndRight_lrIcon)) {
            iconResId = attrArray.getResourceId(R.styleable.LeftAndRight_lrIcon, -1);
        }
        if (iconResId != -1) {
            icon.setImageResource(iconResId);
        }
        // Falls back to 58 dp wide by 42 dp high, converted to pixels, when the size attributes
        // are absent.
        iconWidth = attrArray.getDimensionPixelSize(R.styleable.LeftAndRight_lrIconWidth,
                DensityUtils.dpToPx(getContext(), 58f));
        iconHeight = attrArray.getDimensionPixelSize(R.styleable.LeftAndRight_lrIconHeight,
                DensityUtils.dpToPx(getContext(), 42f));

        // Writes the size into the icon's existing layout params, which the inflated layout must
        // already provide.
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.height = iconHeight;
        params.width = iconWidth;
        icon.setLayoutParams(params);
        // 这里必须要在titleView的初始化之后执行
        titleView.setText(title);
        // Initial selected state, false by default; it is set on the icon directly and does not
        // fire the callback.
        boolean selected = attrArray.getBoolean(R.styleable.LeftAndRight_lrSelected, false);
        icon.setSelected(selected);
        // Returns the TypedArray to its pool, so no attribute reads may follow.
        attrArray.recycle();
    }

    private void initViews() {
        rootView = View.inflate(getContext(), R.layout.layout_left_right_setting, this);
        titleView = (TextView) rootView.findViewById(R.id.tv_item_info);
        icon = (ImageView) rootView.findViewById(R.id.iv_save_code);
        container = (ConstraintLayout) findViewById(R.id.group);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected flag is the only place the state is kept; the callback
                // receives the value after the toggle.
                icon.setSelected(!icon.isSelected());
                if (selectedListener != null) {
                    selectedListener.onResult(icon.isSelected());
                }
            }
        });
    }

    /**
     * Changes the state without notifying the callback, unlike a tap.
     */
    public void setIconSelected(boolean selected) {
        icon.setSelected(selected);
    }

    public void setSelectedChanged(BooleanCallback callback) {
        selectedListener = callback;
    }

}
