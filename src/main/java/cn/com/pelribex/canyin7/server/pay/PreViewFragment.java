/*
 * Shows a read-only list of bill items passed in at creation, with a title-bar back button and a
 * commit button that both leave through the activity's back handling. newInstance stores the items
 * in the arguments that initRecyclerView reads back. check reports through Checkable whether the
 * fragment was left by one of its own buttons.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.callback.Checkable;
import cn.com.pelribex.canyin7.server.pay.adapter.DishAdapter;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.util.ArrayList;

public class PreViewFragment extends BaseFragment implements Checkable {
    private CommonTitleBar titleBar;
    private RecyclerView recyclerView;
    private DishAdapter itemAdapter;
    /**
     * Taken from the arguments under "datas", which only newInstance sets.
     */
    private ArrayList<PayBill.Item> items;
    private Button commitButton;
    /**
     * Set just before leaving, so check reports false after either button.
     */
    private boolean backPressed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_settle_view, container, false);

        bindViews(view);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // getArguments() is filled only by newInstance, so the fragment must be created through it
        // for this list to exist.
        items = getArguments().getParcelableArrayList("datas");
        itemAdapter = new DishAdapter(context, items);

        recyclerView.setAdapter(itemAdapter);
    }

    public static PreViewFragment newInstance(ArrayList<PayBill.Item> items) {
        PreViewFragment fragment = new PreViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("datas", items);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(View view) {
        titleBar = (CommonTitleBar) view.findViewById(R.id.titlebar);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_dish_info);
        commitButton = (Button) view.findViewById(R.id.btn_commit);

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before onBackPressed is called, so any check made during that
                // call already sees false.
                backPressed = true;
                activity.onBackPressed();
            }
        });

        // Setting a listener, even a null one, makes the root clickable, so taps on empty areas
        // stop here instead of reaching the views below.
        view.setOnClickListener(null);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed = true;
                activity.onBackPressed();
            }
        });
    }

    /**
     * Returns true until either button has been pressed; the flag is never reset.
     */
    @Override
    public boolean check() {
        return !backPressed;
    }
}
