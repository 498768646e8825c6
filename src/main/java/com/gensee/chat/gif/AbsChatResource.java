/*
 * Loads the chat emoticons and tip texts once and publishes them to the static tables in
 * SpanResource. A subclass fills the tip list and two item lists through the abstract hooks, and
 * initResource drives the whole load. Each item is resolved to a key, a display text, a
 * density-scaled drawable and a send path. GIF keys also register an animated or static drawable
 * under the same key. Display density is stored in GifDrawalbe.ration first, because the scaling
 * done while building the maps reads it.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @category 资源加载抽象类<br>
 * 初始化时需要调用
 */
public abstract class AbsChatResource {
    /**
     * One emoticon entry, either resource-based, with string and drawable resource ids and a null
     * stream, or stream-based, with literal key and text plus an InputStream; initSourceMaps tells
     * the two apart by whether stream is null.
     */
    public class Item {
        private int key;
        private int drawale;
        private int textId;
        private String strKey;
        private String strText;
        private String path;
        private InputStream stream;

        public Item(int key, int textId, int drawale, String path) {
            this.key = key;
            this.drawale = drawale;
            this.textId = textId;
            this.path = path;
        }

        public Item(String strKey, String strText, InputStream stream, String path) {
            this.strKey = strKey;
            this.strText = strText;
            this.path = path;
            this.stream = stream;
        }

        /**
         * Copies every field, so the copy shares the same InputStream object as src.
         */
        public Item(Item src) {
            this.key = src.key;
            this.drawale = src.drawale;
            this.textId = src.textId;
            this.path = src.path;
            this.strKey = src.strKey;
            this.strText = src.strText;
            this.stream = src.stream;
        }
    }

    /**
     * 初始化提示文本
     *
     * @param context
     * @param tipList 提示文本集合
     */
    protected abstract void onInitTextTips(Context context, List<String> tipList);

    /**
     * 初始化系统表情
     *
     * @param itemList 系统表情项列表,按顺序添加当前语言顺序排列的系统表情资源
     */
    protected abstract void onGenseeBrowInit(List<Item> itemList);

    /**
     * 扩展表情列表初始化方法
     *
     * @param itemList 表情项列表
     */
    protected abstract void onExtraBrowInit(List<Item> itemList);

    protected void initResource(Context context) {
        initResource(context, null);
    }

    /**
     * Order matters: ration must be set before initSourceMaps scales drawables, and resourceRun
     * runs only after all SpanResource tables are filled.
     */
    protected void initResource(Context context, Runnable resourceRun) {
        DisplayMetrics dm = new DisplayMetrics();
        float density = context.getResources().getDisplayMetrics().density;
        GifDrawalbe.ration = density;
        initTextTipList(context);
        initSourceMaps(context);
        if (resourceRun != null) {
            resourceRun.run();
        }
    }

    private void initTextTipList(Context context) {
        List<String> textTipList = new ArrayList<String>();
        // the subclass supplies its tip texts
        onInitTextTips(context, textTipList);
        SpanResource.initTextTipList(textTipList);
    }

    /**
     * Uses RGB_565 for opaque drawables and ARGB_8888 otherwise so transparency survives; the
     * bitmap takes the drawable's intrinsic size.
     */
    private static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales by the stored density on both axes, so a 20x20 frame at density 2.0 becomes a 40x40
     * bitmap.
     */
    private static Drawable zoomDrawable(Context context, Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        Bitmap oldbmp = drawableToBitmap(context, drawable);

        Matrix matrix = new Matrix();

        float scaleWidht = GifDrawalbe.ration, scaleHeight = GifDrawalbe.ration;

        matrix.postScale(scaleWidht, scaleHeight);

        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, w, h, matrix, true);

        Drawable returnDrawable = new BitmapDrawable(context.getResources(), newbmp);
        returnDrawable.setBounds(0, 0, returnDrawable.getIntrinsicWidth(),
                returnDrawable.getMinimumHeight());

        // createBitmap can hand back the source bitmap itself, so the old one is recycled only
        // when a distinct bitmap was made.
        if (newbmp != oldbmp) {
            oldbmp.recycle();
        }
        return returnDrawable;
    }

    public String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Items are processed in list order; a repeated key overwrites the earlier entry in all four
     * maps, while the linked maps keep the key's first position.
     */
    private void initSourceMaps(Context context) {
        List<Item> items = getItems();
        int size = items.size();
        HashMap<String, String> textMap = new HashMap<String, String>(size);
        LinkedHashMap<String, Integer> browMap = new LinkedHashMap<String, Integer>(size);
        HashMap<String, String> sendRichMap = new HashMap<>(size);
        HashMap<String, Drawable> uiMap = new LinkedHashMap<String, Drawable>(size);

        for (Item item : items) {
            Drawable drawable = null;
            String text = null;
            String strKey;
            // Resource items take key and text from string resources; stream items use their
            // literal strings.
            if (null == item.stream) {
                strKey = getString(context, item.key);
                drawable = getDrawableByResource(context, strKey, item.drawale);
                text = getString(context, item.textId);
            } else {
                strKey = item.strKey;
                drawable = getDrawableByStream(context, strKey, item.stream);
                text = item.strText;
            }

            textMap.put(strKey, text);
            uiMap.put(strKey, drawable);
            // EmotionHolder counts and pages the emoticons from browMap.
            browMap.put(strKey, item.drawale);

            // Stream items store their path here as well; their drawale stays 0, so browMap maps
            // them to 0.
            sendRichMap.put(strKey, item.path);
        }
        // The temporary list is emptied once its data has been copied into the maps.
        items.clear();

        SpanResource.initTextMap(textMap);
        SpanResource.initUiMap(uiMap);
        SpanResource.initBrowSource(browMap);
        SpanResource.initSendRichMap(sendRichMap);
    }

    private Drawable getDrawableByResource(Context context, String strKey, int resDrawable) {
        Drawable drawable = null;
        // The key must be at least two characters; the first and last characters are dropped
        // before the test, so a key like "xa.gifx" counts as a GIF.
        if (strKey.substring(1, strKey.length() - 1).endsWith(".gif")) {
            drawable = getPngDrawableForGif(context, strKey, resDrawable);
            // Without a subclass override, the GIF is decoded, stored for animation, and its first
            // frame scaled for display.
            if (drawable == null) {
                GifDrawalbe giffrawable = new GifDrawalbe(context, resDrawable);
                SpanResource.putGifDrawable(strKey, giffrawable);
                Drawable orgDrawable = giffrawable.getFrame(0);
                drawable = zoomDrawable(context, orgDrawable);
            } else {
                SpanResource.putGifDrawable(strKey, drawable);
            }
        } else {
            // Non-GIF resources are used at their intrinsic size without density scaling.
            drawable = context.getResources().getDrawable(resDrawable);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    private Drawable getDrawableByStream(Context context, String strKey, InputStream stream) {
        Drawable drawable = null;
        if (strKey.substring(1, strKey.length() - 1).endsWith(".gif")) {
            // The stream path passes 0 as the resource id, since there is none.
            drawable = getPngDrawableForGif(context, strKey, 0);
            if (drawable == null) {
                GifDrawalbe giffrawable = new GifDrawalbe(context, stream);
                SpanResource.putGifDrawable(strKey, giffrawable);
                Drawable orgDrawable = giffrawable.getFrame(0);
                drawable = zoomDrawable(context, orgDrawable);
            } else {
                SpanResource.putGifDrawable(strKey, drawable);
            }
        } else {
            // Decodes the stream at the screen density, scales it, then closes the stream here
            // because nothing else keeps it.
            BitmapDrawable orgDrawable = new BitmapDrawable(stream);
            orgDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
            orgDrawable.setBounds(0, 0, orgDrawable.getMinimumWidth(), orgDrawable.getMinimumHeight());
            drawable = zoomDrawable(context, orgDrawable);
            GifHelper.closeStream(stream);
        }
        return drawable;
    }

    // 子类可为gif表情提供静态图片,返回null时使用gif首帧
    protected Drawable getPngDrawableForGif(Context context, String strKey, int resDrawable) {
        return null;
    }

    // 设置处理消息中html图片的ImageGetter,为null时使用默认实现
    public static void setImageGetter(Html.ImageGetter getter) {
        // A null argument is replaced by a getter that only logs and returns null, so SpanResource
        // always receives a non-null getter.
        SpanResource.setExtraImageGetter(getter == null ? new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Log.d("AbsChatResource", " getDrawable " + source);
                return null;
            }
        } : getter);
    }

    /**
     * Built-in emoticons come first and extra ones after, so an extra item with the same key
     * overrides a built-in one.
     */
    private List<Item> getItems() {
        List<Item> itemList = new ArrayList<Item>(36);
        onGenseeBrowInit(itemList);
        onExtraBrowInit(itemList);

        return itemList;
    }
}
