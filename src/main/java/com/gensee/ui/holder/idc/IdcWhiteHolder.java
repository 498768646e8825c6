/*
 * Fills a list of network lines taken from the watch activity and marks the one PlayerLive reports
 * as current. Tapping a line switches PlayerLive to it and hides the panel. Tapping the close icon
 * or the panel background hides the panel without a change. selectIdc rebuilds the rows on each
 * call, so the marked line follows the current one every time the panel opens.
 */
package com.gensee.ui.holder.idc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;

import java.util.List;

/**
 * 网络线路列表：点选一条线路后切换并关闭
 */
public class IdcWhiteHolder extends IdcBaseHolder {
    private static final String TAG = "IdcWhiteHolder";
    private LinearLayout lyList;

    public IdcWhiteHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        lyList = (LinearLayout) findViewById(ResManager.getId("idc_list_ly"));
        findViewById(ResManager.getId("idc_close_iv")).setOnClickListener(this);
        // The root view listens too, so a tap outside the list hides the panel through onClick.
        rootView.setOnClickListener(this);
    }

    @Override
    public void selectIdc() {
        // Old rows are dropped first; without this, each opening would append another copy of the
        // list.
        lyList.removeAllViews();
        List<FastIdc> idcList = ((BaseWatchActivity) getContext()).getIdcList();
        String cur = PlayerLive.getIns().getCurIdc();
        if (idcList != null) {
            for (final FastIdc idc : idcList) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(
                        ResManager.getLayoutId("live_idc_item"), lyList, false);
                tv.setText(idc.getName());
                // The current id is compared with equals on each line's id, so a null current id
                // leaves every row unselected.
                tv.setSelected(idc.getId().equals(cur));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GenseeLog.i(TAG, "select idc " + idc.getId());
                        PlayerLive.getIns().setIdc(idc.getId());
                        show(false);
                    }
                });
                lyList.addView(tv);
            }
        }
        show(true);
    }

    @Override
    public void onClick(View v) {
        show(false);
    }

    public static class FastIdc {
        private final String id;
        private final String name;

        public FastIdc(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
