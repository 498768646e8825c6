/*
 * Live-session document holder: adds the current document id, a room-join callback that subclasses
 * must implement, and empty defaults for reconnect and hand-raise updates.
 */
package com.gensee.ui.holder.doc;

import android.view.View;

public abstract class AbstractLiveDocHolder extends AbstractDocHolder {
    protected int curDocId = 0;

    public AbstractLiveDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void onClick(View v) {

    }

    public void onRoomReconnect() {

    }

    public abstract void onRoomJoinSuccess();

    public void updateHand(String sUserId, boolean isHandup) {
    }

    public void setImageHandVisible(boolean isVisible) {
    }
}
