/*
 * Picks the rich form of a chat message when it is non-empty, else the plain form, and sets the
 * span text SpanResource builds from it. Both paths first make sure the expression resources are
 * loaded.
 */
package com.gensee.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gensee.chat.gif.SpanResource;
import com.gensee.holder.chat.ExpressionResource;

/**
 * Shows chat text with the emoticons as images (SpanResource).
 */
public class MyTextViewEx extends TextView {

    public MyTextViewEx(Context context) {
        super(context);
    }

    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the rich text if there is one, else the plain text. */
    public void setChatContent(String text, String rich) {
        if (!TextUtils.isEmpty(rich)) {
            setRichText(rich);
        } else {
            initResource();
            setText(SpanResource.getSpanText(text));
        }
    }

    public void setRichText(String rich) {
        initResource();
        setText(SpanResource.getRichSpan(rich));
    }

    private void initResource() {
        // Runs before every span build; ExpressionResource is initialized only when
        // SpanResource.getBrowMap reports an empty map.
        if (SpanResource.getBrowMap(getContext()).isEmpty()) {
            ExpressionResource.initExpressionResource(getContext());
        }
    }
}
