// Stand-in for the streaming SDK's free-pen annotation: keeps the drawable the app hands it.
package com.gensee.pdu;

import android.graphics.drawable.BitmapDrawable;

public class AnnoFreepenEx {
    private static BitmapDrawable freepenDrawable;

    public static void setFreepenExDrawable(BitmapDrawable drawable) {
        freepenDrawable = drawable;
    }
}
