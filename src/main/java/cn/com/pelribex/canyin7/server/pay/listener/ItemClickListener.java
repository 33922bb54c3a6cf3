/*
 * Reports a click on a list item view together with its position.
 */
package cn.com.pelribex.canyin7.server.pay.listener;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View itemView, int position);
}
