/*
 * Feeds live chat messages into a scrolling danmaku view from the master.flame.danmaku library and
 * controls whether that view is shown. The constructor configures a DanmakuContext and prepares
 * the view with an empty parser. Playback begins from the prepared callback. addDanmaku drops
 * messages while the view is paused or hidden, and configAndAddDanmaku strips markup from the rest
 * and styles each item. showDanmaku saves the visibility choice in preferences and notifies
 * listeners, and changeDanmakuState later reapplies that saved choice.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.gensee.chat.gif.GifDrawalbe;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

public class Danmaku {
    private IDanmakuView mDanmakuView;
    private Context context;

    private DanmakuRunnable danmakuRunnable;
    private ExecutorService threadPool;
    private BaseDanmakuParser mParser;
    private DanmakuContext mContext;
    /**
     * Pixel sizes for 16 dp and 14 dp, computed once in initDamaku from the context's density.
     */
    private float pixelSizeFromDp16 = 0;
    private float pixelSizeFromDp14 = 0;

    private List<OnShowDanmakuListener> onShowDanmakuListenerList = new ArrayList<>();

    public Danmaku(Context context, IDanmakuView mDanmakuView) {
        this.mDanmakuView = mDanmakuView;
        this.context = context;

        initDamaku();
    }

    public void addOnShowDanmakuListener(OnShowDanmakuListener onShowDanmakuListener) {
        this.onShowDanmakuListenerList.add(onShowDanmakuListener);
    }

    /**
     * Text size for new items, set by setDanmakuTextSize; 0, the default, means use the 14 dp
     * size.
     */
    private int configTextSize;

    public void setDanmakuTextSize(int textSize) {
        this.configTextSize = textSize;
    }

    private void initDamaku() {
        pixelSizeFromDp16 = GenseeUtils.dp2px(context, 16);
        pixelSizeFromDp14 = GenseeUtils.dp2px(context, 14);

        // 设置最大行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Right-to-left scrolling items are limited to five lines.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5);
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mContext = DanmakuContext.create();
        // Sets a stroke outline of width 2, no merging of duplicate texts, speed factor 1.0 and
        // text scale 1.2. The cache stuffer proxy below clears spanned text when the library
        // releases an item.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 2)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.0f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SimpleTextCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        if (mDanmakuView != null) {
            mParser = createParser(null);//解析弹幕
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    // Playback starts only after prepare() has finished and calls back here.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public void onDanmakuClick(IDanmakus danmakus) {
                }

                @Override
                public void onDanmakuClick(BaseDanmaku latest) {

                }
            });
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    public void addDanmaku(String chatMsg, boolean isSelf, byte priority) {
        //弹幕View被暂停或未显示 --> 不添加弹幕
        if (mDanmakuView == null || mDanmakuView.isPaused() || !mDanmakuView.isShown()) {
            return;
        }

        configAndAddDanmaku(chatMsg, isSelf, priority);
    }

    /**
     * 配置后 添加弹幕
     *
     * @param chatMsg chatMsg
     * @param isSelf  isSelf
     */
    private void configAndAddDanmaku(String chatMsg, boolean isSelf, byte configPriority) {
        // Created before the empty-text check, so an empty message still builds an item that is
        // then discarded.
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        if (TextUtils.isEmpty(chatMsg)) {
           return;
        }
        // Strips one outer span wrapper, e.g. "<span>hi</span>" becomes "hi". Html.fromHtml then
        // turns markup and entities into plain text, e.g. "a &amp; b" becomes "a & b".
        if (chatMsg.startsWith("<span>") && chatMsg.endsWith("</span>")) {
            final String XML_PRE = "<span>";
            final String XML_SUF = "</span>";
            chatMsg = chatMsg.substring(XML_PRE.length(), chatMsg.length() - XML_SUF.length());
        }
        chatMsg = Html.fromHtml(chatMsg).toString();
        danmaku.text = chatMsg;
        danmaku.padding = 5;

        danmaku.priority = configPriority;
        danmaku.isLive = false;
        // Scheduled 500 ms after the view's current time, so the item enters shortly after it is
        // added.
        danmaku.time = mDanmakuView.getCurrentTime() + 500;
        // For example, configTextSize 0 gives pixelSizeFromDp14, and any other value is used
        // directly.
        danmaku.textSize = ( configTextSize == 0 ) ? pixelSizeFromDp14 : configTextSize ;
        // 255 * 0.8 = 204, so items are drawn at 80% opacity.
        danmaku.alpha = (int) (255 * 0.8);
        // The sender's own messages get a separate color, and everyone else's are white.
        if (isSelf) {
            danmaku.textColor = Color.parseColor("#ff665d");
        } else {
            danmaku.textColor = Color.WHITE;
        }
        danmaku.textShadowColor = Color.BLACK;


        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Picks the 16 dp size in landscape and the 14 dp size otherwise, both in pixels.
     */
    private float getNowOrientationTextSize() {
        boolean isLandscape = GenseeUtils.isLandscape(context);
        return isLandscape ? pixelSizeFromDp16 : pixelSizeFromDp14;
    }

    /**
     * An ImageSpan over the six placeholder characters "bitmap" makes the drawable replace them.
     * Text is appended after it, then a background color span covers the whole length.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable) {
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("图文混排");
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#8A2233B1"));
        spannableStringBuilder.setSpan(backgroundColorSpan, 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableStringBuilder;
    }

    private BaseDanmakuParser createParser(InputStream stream) {

        // With no stream, returns a parser that yields an empty Danmakus collection; this is what
        // the constructor uses.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            // A load error is only printed, and the parser is still built from whatever data
            // source the loader holds.
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    public void showDanmaku(boolean isShow, View lyDanmakuView) {
        if (mDanmakuView == null) {
            return;
        }

        if (isShow) {
            mDanmakuView.show();
        } else {
            mDanmakuView.hide();
        }

        // Saved so that changeDanmakuState can restore this choice later.
        PreferUtil.getIns().putBoolean("KEY_DANMAKU_IS_SHOW", isShow);

        // Listeners run in registration order, after the view itself has been shown or hidden.
        for (OnShowDanmakuListener onShowDanmakuListener : onShowDanmakuListenerList) {
            onShowDanmakuListener.showDanmaku(isShow);
        }

        if (lyDanmakuView != null) {
            lyDanmakuView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows only when full screen and the saved choice is on; every other case hides. Both views
     * are used without null checks, so they must be non-null here.
     */
    public void changeDanmakuState(boolean isFullScreen, View lyDanmakuView) {
        boolean isDanmakuShown = PreferUtil.getIns().getBoolean("KEY_DANMAKU_IS_SHOW");
        if (isFullScreen && isDanmakuShown) {
            mDanmakuView.show();
            lyDanmakuView.setVisibility(View.VISIBLE);
        } else {
            mDanmakuView.hide();
            lyDanmakuView.setVisibility(View.GONE);
        }
    }

    public interface OnShowDanmakuListener {
        void showDanmaku(boolean isShow);
    }

    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 清理含有ImageSpan的text中占用内存的资源
            if (danmaku.text instanceof Spanned) {
                // Drops the Spanned text so the released item no longer holds its image spans and
                // their drawables.
                danmaku.text = "";
            }
        }
    };

    /**
     * Carries one message's arguments for a later configAndAddDanmaku call. Running it skips the
     * paused and shown checks that addDanmaku makes.
     */
    private class DanmakuRunnable implements Runnable {

        protected String msg;
        protected boolean isSelf;
        protected byte priority;

        public DanmakuRunnable(String msg, boolean isSelf, byte priority) {
            this.msg = msg;
            this.isSelf = isSelf;
            this.priority = priority;
        }

        @Override
        public void run() {
            configAndAddDanmaku(msg, isSelf, priority);
        }
    }

    private class MyUIUpdateLis implements GifDrawalbe.UpdateUIListen {

        private BaseDanmaku danmaku;

        public MyUIUpdateLis(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }

        @Override
        public void updateUI() {
            // Redraws this item when the GifDrawalbe it listens to asks for a UI update.
            mDanmakuView.invalidateDanmaku(danmaku, false);
        }
    }
}
