package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可弹性下拉的滚动容器
 */
public class ElasticScrollView extends ScrollView {

	public ElasticScrollView(Context context) {
		super(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Implemented by the list or grid inside, which tells whether it shows its first item.
	 */
	public interface TopCheckable {
		boolean isAtTop();
	}
}
