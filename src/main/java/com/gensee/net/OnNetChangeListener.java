package com.gensee.net;

import android.content.Context;

/**
 * Told by NetChange when the connection comes or goes.
 */
public interface OnNetChangeListener {
    void onNetChange(Context context);
}
