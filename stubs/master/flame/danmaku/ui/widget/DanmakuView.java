// Stand-in for the DanmakuFlameMaster library (not served): a plain View that holds the items
// added to it and draws them scrolling right to left.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    /** Time an item takes to cross the view at speed factor 1. */
    private static final long DURATION = 8000;

    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private DanmakuContext config = DanmakuContext.create();
    private long startTime = -1;
    private boolean danmakuVisible = true;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        // The listener is stored, but no touch is ever passed to it, unlike the library's view,
        // which reports taps on items.
        clickListener = listener;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        if (parser != null && parser.getDanmakus() != null) {
            for (BaseDanmaku item : parser.getDanmakus().getItems()) {
                addDanmaku(item);
            }
        }
        // In this stub prepared() runs before prepare returns, and no other callback method is
        // ever called; the library prepares on its own thread, calls prepared later and calls
        // updateTimer as frames go by.
        if (callback != null) {
            callback.prepared();
        }
    }

    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public boolean isPaused() {
        return startTime < 0;
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    @Override
    public long getCurrentTime() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (items) {
            items.add(item);
        }
        if (config.cacheStufferProxy != null) {
            config.cacheStufferProxy.prepareDrawing(item, false);
        }
        postInvalidate();
    }

    /** The items held, oldest first. */
    public List<BaseDanmaku> getDanmakus() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        postInvalidate();
    }

    @Override
    public void show() {
        danmakuVisible = true;
        setVisibility(VISIBLE);
    }

    /**
     * This stub also releases and drops every item, so a later show starts with none; the
     * library's hide keeps loaded items for the next show.
     */
    @Override
    public void hide() {
        danmakuVisible = false;
        setVisibility(INVISIBLE);
        synchronized (items) {
            for (BaseDanmaku item : items) {
                release(item);
            }
            items.clear();
        }
    }

    private void release(BaseDanmaku item) {
        if (config.cacheStufferProxy != null) {
            config.cacheStufferProxy.releaseResource(item);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!danmakuVisible || startTime < 0) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (DURATION / Math.max(0.1f, config.scrollSpeedFactor));
        Integer maxLines = config.maximumLines == null ? null : config.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int lines = maxLines == null || maxLines <= 0 ? 5 : maxLines;
        boolean pending = false;
        int row = 0;
        synchronized (items) {
            Iterator<BaseDanmaku> it = items.iterator();
            while (it.hasNext()) {
                BaseDanmaku item = it.next();
                if (item.time > now) {
                    pending = true;
                    continue;
                }
                paint.setTextSize(item.textSize * config.scaleTextSize);
                paint.setColor(item.textColor);
                paint.setAlpha(item.alpha);
                paint.setShadowLayer(2, 1, 1, item.textShadowColor);
                String text = item.text == null ? "" : item.text.toString();
                float width = paint.measureText(text) + 2 * item.padding;
                float x = getWidth() - (getWidth() + width) * (now - item.time) / duration;
                if (x + width < 0) {
                    release(item);
                    it.remove();
                    continue;
                }
                float lineHeight = paint.getFontSpacing() + 2 * item.padding;
                float y = item.getType() == BaseDanmaku.TYPE_FIX_TOP ? lineHeight
                        : lineHeight * (row++ % lines + 1);
                canvas.drawText(text, x + item.padding, y, paint);
                pending = true;
            }
        }
        if (pending) {
            postInvalidateOnAnimation();
        }
    }
}
