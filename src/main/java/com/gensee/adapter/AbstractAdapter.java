/*
 * Base for list adapters whose rows are built by subclasses. notifyData swaps in a fresh copy of
 * the items. getView creates a row view and its holder once, stores the holder as the view's tag,
 * then rebinds that holder by position on every call.
 */
package com.gensee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the items; each row keeps its AbstractViewHolder as tag.
 */
public abstract class AbstractAdapter extends BaseAdapter {
    protected List<Object> objectList = new ArrayList<Object>();

    /**
     * Copies into a new list, so later changes to the caller's list stay hidden until the next
     * call; null gives an empty adapter.
     */
    public void notifyData(List<?> list) {
        objectList = new ArrayList<Object>();
        if (list != null) {
            objectList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    /** Null outside the list. */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < objectList.size() ? objectList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractViewHolder holder;
        if (convertView == null) {
            convertView = createView(parent.getContext());
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder from createViewHolder in its tag, so no second
            // view lookup is done.
            holder = (AbstractViewHolder) convertView.getTag();
        }
        holder.initValue(position);
        return convertView;
    }

    protected abstract View createView(Context context);

    protected abstract AbstractViewHolder createViewHolder(View v);
}
