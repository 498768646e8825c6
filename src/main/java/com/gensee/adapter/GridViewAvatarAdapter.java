/*
 * Builds one page of the emoticon picker as a grid of 36dp image cells. The constructor slices the
 * emoticon keys once, in the order SpanResource's brow map iterates them. getView reuses cells,
 * sets a per-cell copy of the emoticon image with its readable text as content description, and
 * routes taps through SelectAvatarInterface.
 */
package com.gensee.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.gensee.chat.gif.SpanResource;
import com.gensee.utils.GenseeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoticon grid: the keys from start (inclusive) to end (exclusive) of
 * SpanResource's emoticons. A tap hands the key to the SelectAvatarInterface.
 */
public class GridViewAvatarAdapter extends BaseAdapter {
    private Context mContext;
    private SelectAvatarInterface mSelectAvatarInterface;
    private List<String> mKeys = new ArrayList<String>();

    public GridViewAvatarAdapter(Context context, SelectAvatarInterface selectAvatarInterface, int start, int end) {
        mContext = context;
        mSelectAvatarInterface = selectAvatarInterface;
        List<String> keys = new ArrayList<String>(SpanResource.getBrowMap(context).keySet());
        // A negative start is clamped to 0 and end to the key count; with 30 keys, start 21 and
        // end 42 give the 9 keys at positions 21 to 29.
        for (int i = Math.max(0, start); i < end && i < keys.size(); i++) {
            mKeys.add(keys.get(i));
        }
    }

    @Override
    public int getCount() {
        return mKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are the ImageViews created below, so the cast holds and their size and
        // scale are set only once.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            int size = (int) GenseeUtils.dp2px(mContext, 36);
            imageView.setLayoutParams(new GridView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        final String key = mKeys.get(position);
        Drawable drawable = SpanResource.getDrawable(key);
        // The shared drawable also sits in chat text; the grid gets its own copy.
        if (drawable != null && drawable.getConstantState() != null) {
            drawable = drawable.getConstantState().newDrawable(mContext.getResources());
        }
        imageView.setImageDrawable(drawable);
        imageView.setContentDescription(SpanResource.getText(key));
        // A fresh listener on each bind captures this position's key, since a recycled cell may
        // have shown another emoticon.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no interface given, taps do nothing.
                if (mSelectAvatarInterface != null) {
                    mSelectAvatarInterface.onSelectAvatar(key);
                }
            }
        });
        return imageView;
    }

    public interface SelectAvatarInterface {
        void onSelectAvatar(String key);
    }
}
