/*
 * Wraps a single decoded bitmap as a drawable for emoticons. The constructors decode a stream or
 * raw resource once and size the bounds to the bitmap. draw scales it into the current bounds with
 * a filtering paint, and getFrame hands out separate BitmapDrawables over the same bitmap.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * A GIF emoticon. It shows the GIF's first frame, the one BitmapFactory decodes.
 */
public class GifDrawalbe extends Drawable {
    /** Scale of emoticon images, set to the screen density before the resources load. */
    public static float ration = 1.0f;

    private final Context context;
    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GifDrawalbe(Context context, int resId) {
        this(context, context.getResources().openRawResource(resId));
    }

    public GifDrawalbe(Context context, InputStream stream) {
        this.context = context;
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        // The stream is closed here whatever the decode result, so callers hand ownership of it to
        // this constructor.
        GifHelper.closeStream(stream);
        // An undecodable file still gives a 1x1 frame, so callers can size it.
        frame = bitmap != null ? bitmap : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        setBounds(0, 0, frame.getWidth(), frame.getHeight());
    }

    public Drawable getFrame(int index) {
        // Each call makes a new drawable sharing the bitmap, so callers can give it other bounds
        // without moving this one.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), frame);
        drawable.setBounds(0, 0, frame.getWidth(), frame.getHeight());
        return drawable;
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rect draws the whole bitmap, stretched to the bounds the caller set.
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the bitmap may hold transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    public interface UpdateUIListen {
        void updateUI();
    }
}
