// Stand-in for the streaming SDK's live video view: a plain view, no decoding or rendering.
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.media.IVideoIndication;

public class GSVideoViewEx extends View implements IVideoIndication {

    public GSVideoViewEx(Context context) {
        super(context);
    }

    public GSVideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the last frame: the view goes back to black. */
    public void renderDefault() {
        setBackgroundColor(Color.BLACK);
    }
}
