package com.flyco.dialog.d;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for FlycoDialog's list dialog (obfuscated name com.flyco.dialog.d.a_2), which is not served:
 * a plain dialog showing the adapter's rows in a ListView and passing row clicks to the listener.
 * Members are the ones the callers use: a(boolean) title shown, a(float) corner radius, c(float) width
 * as a share of the screen, a(listener), a(int) show with a window animation style, show, dismiss.
 */
public class a_2 extends Dialog {
    private final ListView listView;
    private final GradientDrawable background = new GradientDrawable();
    private float widthScale = 0.8f;
    private com.flyco.dialog.b.a_2 itemClickListener;

    public a_2(Context context, ListAdapter adapter) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        background.setColor(Color.WHITE);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setBackgroundDrawable(background);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.a(parent, view, position, id);
                }
            }
        });
        setContentView(listView);
    }

    /** 是否显示标题（此替身无标题） */
    public a_2 a(boolean titleShow) {
        return this;
    }

    /** 圆角半径（dp） */
    public a_2 a(float cornerRadiusDp) {
        background.setCornerRadius(cornerRadiusDp * getContext().getResources().getDisplayMetrics().density);
        return this;
    }

    /** 宽度占屏幕宽度的比例 */
    public a_2 c(float scale) {
        widthScale = scale;
        return this;
    }

    public void a(com.flyco.dialog.b.a_2 listener) {
        itemClickListener = listener;
    }

    /** 以指定的窗口动画显示 */
    public void a(int animStyle) {
        getWindow().setWindowAnimations(animStyle);
        show();
    }

    @Override
    public void show() {
        super.show();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels * widthScale);
        getWindow().setAttributes(lp);
    }
}
