package com.gensee.net;

/**
 * Receives the body of an AbsRtAction request, or null when the request failed.
 */
public interface StringRes {
    void onStringRes(String res);
}
