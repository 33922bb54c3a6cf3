/*
 * Compound title bar that inflates a layout holding back, title, commit, subtitle, scan, NFC and
 * refresh views into itself. Construction runs three steps in a fixed order: bind the child views,
 * read the XML attributes into fields, then apply those fields to the views. The views therefore
 * exist before updateViews touches them. Afterwards callers wire up clicks and change text or
 * visibility through setters that each return this, so calls can be chained.
 */
package cn.com.pelribex.canyin7.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.utils.MarqueeText;

/**
 * 通用标题栏
 */
public class CommonTitleBar extends LinearLayout {

    private ImageView backButton;
    private MarqueeText titleText;
    private Button commitButton;
    /**
     * Holds the title from XML only; setTitle writes straight to the view and leaves this field
     * unchanged.
     */
    private String title;
    private ImageView scanIcon;
    private ImageView nfcIcon;
    private ImageView refreshIcon;
    /**
     * These flags can only switch an icon to VISIBLE. A false value leaves whatever visibility the
     * inflated layout gives it.
     */
    private boolean scanVisible;
    private boolean nfcVisible;
    private boolean refreshVisible;
    private TextView subtitleView;
    private String commitText;
    private String subtitle;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        readAttributes(attrs);
        updateViews();
    }

    /**
     * Applies the values gathered by readAttributes. Empty strings and false flags are skipped, so
     * the layout's own defaults remain for them.
     */
    private void updateViews() {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (scanVisible) {
            scanIcon.setVisibility(VISIBLE);
        }
        if (nfcVisible) {
            nfcIcon.setVisibility(VISIBLE);
        }
        if (refreshVisible) {
            refreshIcon.setVisibility(VISIBLE);
        }
        // A non-empty commit text both shows the button and labels it; without one the button
        // stays as inflated.
        if (!TextUtils.isEmpty(commitText)) {
            commitButton.setVisibility(VISIBLE);
            commitButton.setText(commitText);
        }
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    private void readAttributes(AttributeSet attr) {
        TypedArray arr = getContext().obtainStyledAttributes(attr, R.styleable.CommonTitleBar);
        if (arr.hasValue(R.styleable.CommonTitleBar_tbTitle)) {
            title = arr.getString(R.styleable.CommonTitleBar_tbTitle);
        }
        if (arr.hasValue(R.styleable.CommonTitleBar_tbCommitText)) {
            commitText = arr.getString(R.styleable.CommonTitleBar_tbCommitText);
        }
        // Booleans default to false when the attribute is absent, while strings are read only when
        // present and otherwise stay null.
        nfcVisible = arr.getBoolean(R.styleable.CommonTitleBar_tbNfcVisible, false);
        if (arr.hasValue(R.styleable.CommonTitleBar_tbSubtitle)) {
            subtitle = arr.getString(R.styleable.CommonTitleBar_tbSubtitle);
        }
        scanVisible = arr.getBoolean(R.styleable.CommonTitleBar_tbScanVisible, false);
        refreshVisible = arr.getBoolean(R.styleable.CommonTitleBar_tbRefreshVisible, false);
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children to the bar itself, so rootView
        // is the bar.
        View rootView = View.inflate(getContext(), R.layout.layout_title_bar, this);
        backButton = (ImageView) rootView.findViewById(R.id.titlebar_iv_back);
        titleText = (MarqueeText) rootView.findViewById(R.id.titlebar_tv_title);
        commitButton = (Button) rootView.findViewById(R.id.titlebar_btn_commit);
        subtitleView = (TextView) rootView.findViewById(R.id.titlebar_tv_commit);
        scanIcon = (ImageView) rootView.findViewById(R.id.titlebar_iv_scan);
        nfcIcon = (ImageView) rootView.findViewById(R.id.titlebar_iv_nfc);
        refreshIcon = (ImageView) rootView.findViewById(R.id.titlebar_iv_refresh);
    }

    /**
     * 后退图标点击事件
     */
    public CommonTitleBar setBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        return this;
    }

    /**
     * 提交按钮点击事件
     */
    public CommonTitleBar setCommitClickListener(OnClickListener listener) {
        commitButton.setOnClickListener(listener);
        return this;
    }

    /**
     * NFC图标点击事件
     */
    public CommonTitleBar setNfcClickListener(OnClickListener listener) {
        nfcIcon.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置扫码点击事件
     */
    public CommonTitleBar setScanClickListener(OnClickListener listener) {
        scanIcon.setOnClickListener(listener);
        return this;
    }

    public CommonTitleBar setRefreshClickListener(OnClickListener listener) {
        refreshIcon.setOnClickListener(listener);
        return this;
    }

    /**
     * Works at any time after construction, because the views are bound in the constructor.
     */
    public CommonTitleBar setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and overrides whatever the commit
     * text attribute set.
     */
    public CommonTitleBar setCommitVisibility(int visibility) {
        commitButton.setVisibility(visibility);
        return this;
    }

    public CommonTitleBar setNfcVisibility(int visibility) {
        nfcIcon.setVisibility(visibility);
        return this;
    }

    public CommonTitleBar setScanVisibility(int visibility) {
        scanIcon.setVisibility(visibility);
        return this;
    }

    public CommonTitleBar stopMarquee() {
        titleText.stopScroll();
        return this;
    }

}
