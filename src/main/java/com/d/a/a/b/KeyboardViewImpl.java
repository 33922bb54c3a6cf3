/*
 * Builds a keyboard panel in the activity: a vertical LinearLayout with the candidate row on top
 * and one key layout below it. setConfig loads the first key layout, and show adds the panel to
 * the content frame once and then only toggles its visibility. Key taps arrive in onItemClick and
 * candidate taps in their own click listeners. Both hand a string to the CandidateListener, so
 * that listener must be set before any tap.
 */
package com.d.a.a.b;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d.a.a.KeyboardResources;
import com.d.a.a.a.CandidateListener;
import com.d.a.a.a.KeyboardConfig;
import com.d.a.a.a.KeyboardView;
import com.ui.KeyboardLayoutData;

/**
 * The on-screen keyboard: a candidate row above the keys of one of the keyboard layouts, shown at the bottom of the
 * activity. Every tap (key or candidate) goes to the CandidateListener as the key's text, or as Clear, Delete,
 * Switch or Done.
 */
public class KeyboardViewImpl implements KeyboardView, KeyboardLayoutData.OnItemClickListener {

    /** Item codes of the control keys in the layout XML; other codes are the character typed. */
    static final int KEY_SWITCH = -2, KEY_CLEAR = -3, KEY_DONE = -4, KEY_DELETE = -5;

    /** The layout XML resources the keyboard switches between (KeyboardHelper.setKeyboardLayouts). */
    private static int[] layouts = new int[0];

    private final Activity activity;
    private final LayoutLoader loader = new LayoutLoader();
    /**
     * The panel's first child is always the candidate row; the current key view is added after it.
     */
    private final LinearLayout panel;
    private final LinearLayout candidates;
    private View keys;
    /**
     * current is the index into layouts of the key view now shown.
     */
    private int current;
    private KeyboardConfig config;
    private CandidateListener candidateListener;

    public KeyboardViewImpl(Activity activity) {
        this.activity = activity;
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        candidates = (LinearLayout) LayoutInflater.from(activity)
                .inflate(KeyboardResources.LayoutResources.layout_kbd_candidate, panel, false);
        // The row stays hidden until setCandidates gives it at least one value.
        candidates.setVisibility(View.GONE);
        panel.addView(candidates);
    }

    public static void setLayouts(int[] layoutIds) {
        // layouts is static, so every instance shares it; it must be set before any layout is
        // shown, since showLayout indexes into it.
        layouts = layoutIds;
    }

    @Override
    public void setCandidates(int[] candidateValues, int size) {
        candidates.removeAllViews();
        // With a config the count is capped by its candidate count: size 8 and a limit of 5 show
        // 5. Without a config all size values show, and candidateValues must have at least count
        // entries.
        int count = Math.min(size, config == null ? size : config.getCandidateCount());
        for (int i = 0; i < count; i++) {
            TextView text = new TextView(activity);
            // Each value is shown as decimal text, and that same text is what a tap passes on.
            text.setText(String.valueOf(candidateValues[i]));
            text.setGravity(Gravity.CENTER);
            text.setTextColor(activity.getResources().getColor(KeyboardResources.DrawableResources.kbd_symbol_text));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    candidateListener.onCandidate(((TextView) v).getText().toString());
                }
            });
            // Width 0 with weight 1 splits the row equally among the candidates.
            candidates.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        candidates.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        // The panel is added only once, since adding a view that already has a parent throws.
        // Gravity BOTTOM puts it over the bottom of the activity's content.
        if (panel.getParent() == null) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            content.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // hide leaves the panel attached, so a later show only makes it visible again.
        panel.setVisibility(View.GONE);
    }

    @Override
    public void reset() {
        // This clears the candidates and returns to the config's layout; without a config only the
        // candidates are cleared.
        setCandidates(new int[0], 0);
        if (config != null) {
            showLayout(config.getLayout());
        }
    }

    /**
     * The field takes no system keyboard and shows this one when tapped.
     */
    @Override
    public void bindEditText(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        // This replaces any click listener already set on the field.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    @Override
    public void setCandidateListener(CandidateListener candidateListener) {
        this.candidateListener = candidateListener;
    }

    @Override
    public void setConfig(KeyboardConfig config) {
        this.config = config;
        // config must not be null; its layout is loaded at once.
        showLayout(config.getLayout());
    }

    @Override
    public boolean isShowing() {
        return panel.getParent() != null && panel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void switchLayout() {
        // This cycles through the layouts: with 3 layouts, index 2 goes to 0.
        showLayout((current + 1) % layouts.length);
    }

    private void showLayout(int index) {
        current = index;
        KeyboardLayoutData layout = (KeyboardLayoutData) loader.loadLayout(activity, layouts[index]);
        // Setting the listener routes this layout's taps back to onItemClick.
        layout.listener = this;
        if (keys != null) {
            // The old key view is removed, so only one key layout sits under the candidates.
            panel.removeView(keys);
        }
        keys = layout;
        // The height comes from the layout XML; when unset it is -1, which equals MATCH_PARENT.
        panel.addView(keys, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layout.height));
    }

    @Override
    public void onItemClick(int id) {
        String key;
        switch (id) {
            case KEY_SWITCH:
                key = "Switch";
                break;
            case KEY_CLEAR:
                key = "Clear";
                break;
            case KEY_DONE:
                key = "Done";
                break;
            case KEY_DELETE:
                key = "Delete";
                break;
            default:
                // Other codes are cast to a char: 49 gives "1" and 65 gives "A".
                key = String.valueOf((char) id);
        }
        candidateListener.onCandidate(key);
    }
}
