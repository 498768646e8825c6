package com.gensee.adapter;

import android.view.View;

/**
 * One row's views: found once (initView, from the constructor), bound per position (initValue).
 */
public abstract class AbstractViewHolder {

    public AbstractViewHolder(View v) {
        initView(v);
    }

    public abstract void initView(View v);

    public abstract void initValue(int position);
}
