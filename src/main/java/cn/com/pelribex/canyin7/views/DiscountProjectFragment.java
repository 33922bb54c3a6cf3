/*
 * Dialog for choosing one discount project from a list, with an optional authorization number.
 * Before showing it, callers supply the project list, an optional preselected index and a confirm
 * listener through chained setters. Tapping a row records its index, shows the authorization input
 * only for projects that are not available, and redraws the list so the adapter checks the
 * matching radio button. Commit passes the index and the trimmed input to the listener, and the
 * dialog closes only when the listener returns true. Cancel closes it directly.
 */
package cn.com.pelribex.canyin7.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.adapter.CommonAdapter;
import cn.com.pelribex.canyin7.adapter.CommonViewHolder;
import cn.com.pelribex.canyin7.server.pay.bean.ProjectInfo;
import cn.com.pelribex.canyin7.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscountProjectFragment extends DialogFragment {
    private View rootView;
    private MaxHeightListView projectList;
    private EditText authNoInput;
    private Button commitButton;
    private Button cancelButton;
    /**
     * Cast in onAttach; attaching to any other activity type throws ClassCastException.
     */
    private TCSLActivity activity;
    private OnDiscountConfirmListener confirmListener;
    /**
     * Must be set before the view is created, because the adapter is built from it and item clicks
     * index into it.
     */
    private ArrayList<ProjectInfo> projects;
    /**
     * -1 means nothing is chosen; commit refuses to proceed until a row is tapped or
     * setSelectedIndex supplies one.
     */
    private int selectedIndex = -1;
    private InputMethodManager inputMethodManager;
    private AppSession service;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TCSLActivity)activity;
        service = this.activity.appSession;
        inputMethodManager = (InputMethodManager) this.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TCSLDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discount_project, null);
        projectList = (MaxHeightListView) rootView.findViewById(R.id.lv_project);
        authNoInput = (EditText) rootView.findViewById(R.id.et_authoNo);
        commitButton = (Button) rootView.findViewById(R.id.btn_commit);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        final ProjectAdapter adapter = new ProjectAdapter(getActivity(), projects, R.layout
                .item_project);
        projectList.setAdapter(adapter);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, commit does nothing at all, not even the empty-selection
                // toast.
                if (confirmListener != null) {
                    LogUtil.log(selectedIndex + "");
                    if (selectedIndex == -1) {
                        Toast.makeText(activity, "请选择打折方案", Toast.LENGTH_SHORT).show();
                    } else if (confirmListener.onConfirm(selectedIndex, authNoInput.getText()
                            .toString().trim(), DiscountProjectFragment.this)) {
                        // Hides the keyboard before dismissing so it does not stay up over the
                        // host screen.
                        inputMethodManager.hideSoftInputFromWindow(commitButton
                                .getWindowToken(), 0);
                        dismiss();
                    }
                }
            }
        });
        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Available projects need no authorization number, so the input is hidden;
                // unavailable ones reveal it. Only row taps change this.
                if (projects.get(position).isAvailable()) {
                    authNoInput.setVisibility(View.GONE);
                } else {
                    authNoInput.setVisibility(View.VISIBLE);
                }
                // Rebinds every row so the old radio button unchecks and the new one checks.
                adapter.notifyDataSetChanged();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(commitButton
                        .getWindowToken(), 0);
                dismiss();
            }
        });
        return rootView;
    }

    public DiscountProjectFragment setConfirmListener(OnDiscountConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    /**
     * Preselects a row. The authorization input keeps its layout visibility until a row is tapped.
     */
    public DiscountProjectFragment setSelectedIndex(int index) {
        selectedIndex = index;
        return this;
    }

    public DiscountProjectFragment setProjects(ArrayList<ProjectInfo> projects) {
        this.projects = projects;
        return this;
    }

    public interface OnDiscountConfirmListener {
        boolean onConfirm(int index, String authoNo, DiscountProjectFragment fragment);
    }

    public class ProjectAdapter extends CommonAdapter<ProjectInfo> {


        public ProjectAdapter(Context context, List<ProjectInfo> data, int resId) {
            super(context, data, resId);
        }

        @Override
        public void convert(CommonViewHolder holder, ProjectInfo item) {
            holder.setText(R.id.tv_name, item.getName());
            // Blue marks available projects and red marks unavailable ones, matching the rule that
            // shows the authorization input.
            if (item.isAvailable()) {
                ((TextView) holder.findView(R.id.tv_name)).setTextColor(DiscountProjectFragment.this
                        .getResources().getColor(R.color.blue));
            } else {
                ((TextView) holder.findView(R.id.tv_name)).setTextColor(DiscountProjectFragment.this
                        .getResources().getColor(R.color.red));
            }
            // Both branches set the radio button explicitly, because recycled row views would
            // otherwise keep a stale check.
            if (holder.getPosition() == selectedIndex) {
                ((RadioButton) holder.findView(R.id.rb_checked)).setChecked(true);
            } else {
                ((RadioButton) holder.findView(R.id.rb_checked)).setChecked(false);
            }
        }
    }
}
