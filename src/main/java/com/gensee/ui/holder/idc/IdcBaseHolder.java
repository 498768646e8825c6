/*
 * A subclass builds its view through BaseHolder and implements selectIdc to fill and show the
 * choices.
 */
package com.gensee.ui.holder.idc;

import android.view.View;

import com.gensee.ui.holder.BaseHolder;

/**
 * 网络线路选择
 */
public abstract class IdcBaseHolder extends BaseHolder {

    public IdcBaseHolder(View rootView, Object value) {
        super(rootView, value);
    }

    /**
     * 显示可选线路
     */
    public abstract void selectIdc();
}
