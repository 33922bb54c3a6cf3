/*
 * Holds direct references to the views of the flash card layout so callers can reach them without
 * repeated lookups. A static table maps each view id to a slot index. The constructor lets
 * mapBindings fill a nine-slot array from the root view, then casts each public field from its
 * slot. The dirty-flag methods keep the rebind cycle consistent, but no variables are bound, so
 * executeBindings only clears the flags. bind is the entry point for an already inflated view and
 * rejects any view whose tag does not match this layout.
 */
package cn.com.pelribex.canyin7.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

/**
 * Data binding for the flash card activity layout.
 */
public class FlashCardActivityBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts bindingIncludes = null;
    /**
     * Slot 0 is kept for the root layout, so the mapped ids take slots 1 to 8. A number changed
     * here must also change in the cast that reads the same index in the constructor.
     */
    private static final SparseIntArray viewIdToIndex;

    static {

        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.textView, 1);
        viewIdToIndex.put(R.id.textView2, 2);
        viewIdToIndex.put(R.id.et_search, 3);
        viewIdToIndex.put(R.id.button, 4);
        viewIdToIndex.put(R.id.rg, 5);
        viewIdToIndex.put(R.id.tv_rf, 6);
        viewIdToIndex.put(R.id.tv_mag, 7);
        viewIdToIndex.put(R.id.fl_pic, 8);
    }

    public final Button button;
    public final EditText etSearch;
    public final FrameLayout flPic;
    public final RadioGroup radioGroup;
    /**
     * Starts at -1 so hasPendingBindings reports true even before the constructor's invalidateAll
     * sets it to 1.
     */
    private long dirtyFlags = -1;
    public final TextView textView;
    public final TextView textView2;
    public final RadioButton tvMag;
    public final RadioButton tvRf;
    public final ConstraintLayout rootLayout;

    public FlashCardActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 9 is the slot count: the root plus the eight mapped ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, bindingIncludes, viewIdToIndex);
        this.button = (Button) bindings[4];
        this.etSearch = (EditText) bindings[3];
        this.flPic = (FrameLayout) bindings[8];
        this.radioGroup = (RadioGroup) bindings[5];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textView = (TextView) bindings[1];
        this.textView2 = (TextView) bindings[2];
        this.tvMag = (RadioButton) bindings[7];
        this.tvRf = (RadioButton) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under one lock means an invalidateAll on another thread is either
        // taken by this pass or left pending for the next.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static FlashCardActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose tag is anything else, including a null tag, fails here with the tag in the
        // message rather than with a cast error in the constructor.
        if (!"layout/activity_flash_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FlashCardActivityBinding(bindingComponent, view);
    }
}
