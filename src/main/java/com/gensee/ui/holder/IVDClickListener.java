package com.gensee.ui.holder;

/**
 * Video/doc area callbacks; type and getUIMode: 1 = video, 2 = doc.
 */
public interface IVDClickListener {
    boolean isTop(int type);

    void onFloatBtnShow(int type, int visibility);

    void onFullContentSwitch(int type);

    void onSwitchToFull(int type);

    int getUIMode();
}
