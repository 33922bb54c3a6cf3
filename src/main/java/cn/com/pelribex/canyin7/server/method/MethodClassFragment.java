/*
 * Runs the method tab: a strip of method classes, a checkable method list and a free-text input
 * for a custom request. Common mode lists the methods of the class tapped in the strip; pro mode
 * hides the strip and lists all methods. Data comes from the host activity's OrderItemLoader,
 * reached through OrderProvider, so the host must implement that interface. Checked methods are
 * written by MethodAdapter directly into the loader's detail map. getSelectedMethods merges those
 * with the typed text when the activity commits.
 */
package cn.com.pelribex.canyin7.server.method;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;

import java.util.List;

public class MethodClassFragment extends BaseFragment implements View.OnClickListener,MethodClassAdapter.OnClassSelectListener{
    private EditText customMethodInput;
    private ListView methodList;
    private RecyclerView classList;
    private ImageView commonRadio,proRadio;
    /**
     * Set in onAttach by casting the host activity, so the fragment only works inside an
     * OrderProvider.
     */
    private OrderProvider orderProvider;
    private List<MethodBean> classes;
    private MethodClassAdapter classAdapter;
    private MethodAdapter methodAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        orderProvider=(OrderProvider)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request_method, container, false);
        customMethodInput = (EditText)rootView.findViewById(R.id.edt_request_method);
        methodList = (ListView)rootView.findViewById(R.id.lv_request_method_item);
        classList = (RecyclerView)rootView.findViewById(R.id.recycler_request_class);
        commonRadio = (ImageView)rootView.findViewById(R.id.iv_request_common_radio);
        proRadio = (ImageView)rootView.findViewById(R.id.iv_request_pro_radio);
        // Common mode is the starting mode.
        commonRadio.setSelected(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal layout makes the classes scroll sideways as a tab strip.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classList.setLayoutManager(layoutManager);
        classList.setItemAnimator(new DefaultItemAnimator());
        rootView.findViewById(R.id.layout_request_pro).setOnClickListener(this);
        rootView.findViewById(R.id.layout_request_common).setOnClickListener(this);
        initData();
        return rootView;
    }

    private void initData(){
        // load runs first so that the custom text, the classes and the selection map
        // read below come from the loaded data.
        orderProvider.getOrderHelper().load();
        customMethodInput.setText(orderProvider.getOrderHelper().getRemark());
        classes = orderProvider.getOrderHelper().getCommonMethods();
        classAdapter = new MethodClassAdapter(classes);
        classAdapter.setListener(this);
        classList.setAdapter(classAdapter);
        methodAdapter = new MethodAdapter();
        // Only loads class 0 when classes exist; otherwise the method adapter keeps null items and
        // its getCount returns 0.
        if(classes!=null&&classes.size()>0){
            loadMethods(0);
        }
        // The loader's own map is shared here, so existing selections show as checked and each
        // toggle changes the loader's data directly.
        methodAdapter.setSelectedMap(orderProvider.getOrderHelper().getDetailMap());
        methodList.setAdapter(methodAdapter);
    }

    private void loadMethods(int position){
        // Out-of-range positions are ignored and the current items are kept; for example, with 3
        // classes a position of 3 changes nothing.
        if(position>=0&&position<classes.size()){
            methodAdapter.setItems(orderProvider.getOrderHelper().getMakeMethodsBy(classes.get(position).getId()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_request_pro:{
                commonRadio.setSelected(false);
                proRadio.setSelected(true);
                classList.setVisibility(View.GONE);
                // Pro mode lists every method regardless of class; the strip's selected position
                // is left untouched for when the user returns to common mode.
                methodAdapter.setItems(orderProvider.getOrderHelper().getMakeMethods());
                methodAdapter.notifyDataSetChanged();
            }break;
            case R.id.layout_request_common:{
                commonRadio.setSelected(true);
                proRadio.setSelected(false);
                classList.setVisibility(View.VISIBLE);
                // Restores the list for the class last tapped in the strip.
                loadMethods(classAdapter.getSelectedPosition());
                methodAdapter.notifyDataSetChanged();
            }break;
        }
    }

    @Override
    public void onClassSelected(int position) {
        // position comes from the class adapter's row tag, so it indexes the same classes list
        // that the adapter was built with.
        methodAdapter.setItems(orderProvider.getOrderHelper().getMakeMethodsBy(classes.get(position).getId()));
        methodAdapter.notifyDataSetChanged();
    }

    public void hideKeyboard(){
        // The activity calls this before committing so that the soft keyboard is closed when the
        // screen finishes.
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(customMethodInput.getWindowToken(),0);
    }

    /**
     * Starts from a fresh copy of the checked methods, so adding the custom entry leaves the
     * selection map unchanged.
     */
    public List<MethodBean> getSelectedMethods(){
        List<MethodBean> methods = methodAdapter.getSelectedItems();
        String text = customMethodInput.getText().toString();
        // typed-in text is added as a custom method with id "0"
        if(!TextUtils.isEmpty(text)&&!TextUtils.isEmpty(text.trim())){
            MethodBean methodBean = new MethodBean();
            methodBean.setId("0");
            methodBean.setName(text);
            methods.add(methodBean);
        }
        return methods;
    }
}
