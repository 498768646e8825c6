/*
 * Pager adapter over a list of page views: each page's key object is its own view, added to the
 * pager when instantiated and removed when destroyed.
 */
package com.gensee.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the emoticon pane, one view each.
 */
public class ChatViewPageAdapter extends PagerAdapter {
    private List<View> mListViews;

    public ChatViewPageAdapter(List<View> mListViews) {
        // Kept by reference, not copied, so the caller's list sets the page count.
        this.mListViews = mListViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
