package com.gensee.ui.holder;

/**
 * Video/doc area callbacks; type: 1 = video, 2 = doc. getUIMode gives TopFloatHolder's UI_* bits.
 */
public interface IVDClickListener {
    boolean isTop(int type);

    void onFloatBtnShow(int type, int visibility);

    void onFullContentSwitch(int type);

    void onSwitchToFull(int type);

    int getUIMode();
}
