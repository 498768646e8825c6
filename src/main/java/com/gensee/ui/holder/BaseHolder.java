/*
 * Wraps a root view for a screen part. The constructors store the view, then call the subclass
 * hooks: initData, then initDatas in the varargs form only, then initComp, so views are looked up
 * after the data is in place. Lookups, strings and the Context all come from rootView. Posts,
 * removals and messages share one Handler on the main looper, created on first use, so work queued
 * from any thread runs on the UI thread.
 */
package com.gensee.ui.holder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * A part of a screen around its root view. The constructor runs initData, initDatas and initComp.
 */
public abstract class BaseHolder implements View.OnClickListener {
    protected View rootView;
    private Handler handler;

    /**
     * These hooks run inside the constructor, before any subclass field initializer; a subclass
     * field with an initializer is assigned only after they return, overwriting what they set.
     */
    public BaseHolder(View rootView, Object value) {
        this.rootView = rootView;
        initData(value);
        initComp(value);
    }

    /**
     * Same order as above, with initDatas(objs) between the two hooks, so initComp can use both
     * value and the extra objects.
     */
    public BaseHolder(View rootView, Object value, Object... objs) {
        this.rootView = rootView;
        initData(value);
        initDatas(objs);
        initComp(value);
    }

    protected abstract void initData(Object value);

    protected abstract void initComp(Object value);

    protected void initDatas(Object... objs) {
    }

    @Override
    public void onClick(View v) {
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public String getString(int id) {
        return getContext().getString(id);
    }

    public void post(Runnable r) {
        getHandler().post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        getHandler().postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        getHandler().removeCallbacks(r);
    }

    /**
     * Delivers the message to onMessage on the UI thread.
     */
    public void sendMessage(Message msg) {
        getHandler().sendMessage(msg);
    }

    public void onMessage(int what, Object obj, Bundle data) {
    }

    public void show(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden part takes no layout space.
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void layout(Bundle savedInstanceState) {
    }

    public void onSaveInstence(Bundle outState) {
    }

    /**
     * Synchronized so two threads posting for the first time cannot each create a Handler;
     * removeCallbacks relies on this single instance, as it only removes Runnables queued on the
     * same Handler.
     */
    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    onMessage(msg.what, msg.obj, msg.getData());
                }
            };
        }
        return handler;
    }
}
