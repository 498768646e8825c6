/*
 * Wires four tab views to one handler. The handler records the tapped tab as active, marks only
 * that tab selected and forwards the view to the listener passed in as the holder's value. The
 * active tab survives a recreate: onSaveInstence stores its id, and layout reads it back and
 * replays a click, so the selection and the listener agree again.
 */
package com.gensee.ui.holder.midtab;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.dezhou.R;
import com.gensee.ui.holder.BaseHolder;

/**
 * The four tabs under the top area (1 doc or video, 2 chat, 3 questions, 4 chapters). A tap marks
 * the tab active and hands the view to the screen's click listener.
 */
public class VodMidTabsHolder extends BaseHolder {
    private static final String ACTIVE_TAB_KEY = "vod.mid.tab.active";
    private static final int[] TAB_IDS = {R.id.lyTab1, R.id.lyTab2, R.id.lyTab3, R.id.lyTab4};
    private View.OnClickListener tabListener;
    private TextView txtTab1;
    /**
     * Holds a view id, not a tab number. When nothing was saved, the click that layout replays
     * also tells the listener that the first tab is shown.
     */
    private int activeId = R.id.lyTab1;

    public VodMidTabsHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
        tabListener = (View.OnClickListener) value;
    }

    @Override
    protected void initComp(Object value) {
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        txtTab1 = (TextView) findViewById(R.id.txtTab1);
    }

    @Override
    public void layout(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            activeId = savedInstanceState.getInt(ACTIVE_TAB_KEY, R.id.lyTab1);
        }
        onClick(findViewById(activeId));
    }

    @Override
    public void onSaveInstence(Bundle outState) {
        outState.putInt(ACTIVE_TAB_KEY, activeId);
    }

    @Override
    public void onClick(View v) {
        activeId = v.getId();
        for (int id : TAB_IDS) {
            findViewById(id).setSelected(id == activeId);
        }
        if (tabListener != null) {
            tabListener.onClick(v);
        }
    }

    /**
     * Only tab 1 has a text view here; any other number is ignored.
     */
    public void updateTabText(int tab, String text) {
        if (tab == 1) {
            txtTab1.setText(text);
        }
    }

    public int getAcitiveId() {
        return activeId;
    }
}
