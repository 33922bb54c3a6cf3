package android.databinding;

import android.view.View;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.binding.FlashCardActivityBinding;

/**
 * Stand-in for the layout-to-binding mapper that the data-binding compiler generates into the app:
 * the app has one bound layout, activity_flash_card, bound by FlashCardActivityBinding.
 */
class DataBinderMapper {

    static ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_flash_card) {
            return FlashCardActivityBinding.bind(view, bindingComponent);
        }
        return null;
    }
}
