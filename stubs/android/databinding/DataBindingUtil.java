package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data-binding runtime's DataBindingUtil (the runtime is not on Maven Central):
 * sets the activity's layout and binds its root through the DataBinderMapper.
 */
public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        // Passes a null component here, whereas the runtime passes its default component.
        return (T) DataBinderMapper.getDataBinder(null, root, layoutId);
    }
}
