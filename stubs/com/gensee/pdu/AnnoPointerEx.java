// Stand-in for the streaming SDK's pointer annotation: keeps the drawables the app hands it.
package com.gensee.pdu;

import android.graphics.drawable.BitmapDrawable;

public class AnnoPointerEx {
    private static BitmapDrawable circleDrawable;
    private static BitmapDrawable crossDrawable;

    public static void setPointerCircleDrawable(BitmapDrawable drawable) {
        circleDrawable = drawable;
    }

    public static void setPointerCrossDrawable(BitmapDrawable drawable) {
        crossDrawable = drawable;
    }
}
