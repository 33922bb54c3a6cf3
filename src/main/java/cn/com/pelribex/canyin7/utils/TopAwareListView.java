/*
 * A ListView that reports isAtTop when the first visible adapter position is 0.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.widget.ListView;

    /**
     * Implements ElasticScrollView.TopCheckable; the first item counts as partly visible at the
     * top even when it is not scrolled fully into view.
     */
    public class TopAwareListView extends ListView implements ElasticScrollView.TopCheckable {

        public TopAwareListView(Context context) {
            super(context);
        }

        @Override
        public boolean isAtTop() {
            return getFirstVisiblePosition() == 0;
        }
    }
