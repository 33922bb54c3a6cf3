/*
 * Runs the serve tab: a single-choice list of serve options and a whole-order toggle. It reaches
 * the host's OrderItemLoader through OrderProvider and loads serve ways before filling the
 * adapter. The adapter is then preselected with the loader's current item. The activity reads
 * isFullEnabled and getSelectedServes on commit.
 */
package cn.com.pelribex.canyin7.server.method;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;

import java.util.ArrayList;

public class ServeFragment extends BaseFragment implements View.OnClickListener{
    private ImageView enableCheck;
    private ListView serveList;
    private OrderProvider orderProvider;
    private ServeAdapter serveAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OrderProvider, or this cast fails.
        orderProvider = (OrderProvider)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request_serve, container, false);
        enableCheck = (ImageView)rootView.findViewById(R.id.iv_request_full_enable_cb);
        serveList = (ListView)rootView.findViewById(R.id.lv_request_serve);
        // Tapping the whole-order row flips the check image, and that image's selected state is
        // the only place the flag is stored.
        rootView.findViewById(R.id.layout_request_full_enable).setOnClickListener(this);

        initData();
        return rootView;
    }

    private void initData(){
        // loadServeWays runs first so the serves and the preselected serve are read from loaded
        // data.
        orderProvider.getOrderHelper().loadServeWays();
        serveAdapter = new ServeAdapter();
        serveAdapter.setItems(orderProvider.getOrderHelper().getServeWays());
        serveAdapter.setSelected(orderProvider.getOrderHelper().getPdaItem());
        serveList.setAdapter(serveAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_request_full_enable:{
                // Flips the flag; it starts unselected unless the layout sets it.
                enableCheck.setSelected(!enableCheck.isSelected());
            }break;
        }
    }

    public boolean isFullEnabled(){
        // The activity passes this flag to both the serve submit and the method submit.
        return enableCheck.isSelected();
    }

    public ArrayList<MethodBean> getSelectedServes(){
        // Returns a list with zero or one element: empty when no serve is selected, otherwise the
        // single selected serve.
        ArrayList<MethodBean> methods = new ArrayList<>();
        if(serveAdapter.getSelected()!=null){
            methods.add(serveAdapter.getSelected());
        }
        return methods;
    }
}
