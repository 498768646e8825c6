package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoticons, filled by AbsChatResource. Each has a key (what the input holds), a text (what
 * plain text shows, e.g. in danmaku), an image, and a send path (the image's src in rich text).
 */
public class SpanResource {
    private static List<String> textTipList = new ArrayList<String>();
    private static HashMap<String, String> textMap = new HashMap<String, String>();
    private static HashMap<String, Drawable> uiMap = new LinkedHashMap<String, Drawable>();
    private static LinkedHashMap<String, Integer> browMap = new LinkedHashMap<String, Integer>();
    private static HashMap<String, String> sendRichMap = new HashMap<String, String>();
    private static HashMap<String, Drawable> gifMap = new HashMap<String, Drawable>();
    private static Html.ImageGetter extraImageGetter;

    public static void initTextTipList(List<String> list) {
        textTipList = list;
    }

    public static void initTextMap(HashMap<String, String> map) {
        textMap = map;
    }

    public static void initUiMap(HashMap<String, Drawable> map) {
        uiMap = map;
    }

    public static void initBrowSource(LinkedHashMap<String, Integer> map) {
        browMap = map;
    }

    public static void initSendRichMap(HashMap<String, String> map) {
        sendRichMap = map;
    }

    public static void putGifDrawable(String key, Drawable drawable) {
        gifMap.put(key, drawable);
    }

    public static void setExtraImageGetter(Html.ImageGetter getter) {
        extraImageGetter = getter;
    }

    public static List<String> getTextTipList() {
        return textTipList;
    }

    /** Emoticon keys in display order, with their drawable resources. */
    public static Map<String, Integer> getBrowMap(Context context) {
        return browMap;
    }

    public static Drawable getDrawable(String key) {
        return uiMap.get(key);
    }

    /** The key's readable text, or the key itself. */
    public static String getText(String key) {
        String text = textMap.get(key);
        return text == null ? key : text;
    }

    /** Plain text to send: each key becomes its readable text. */
    public static String toPlainText(String input) {
        String out = input;
        for (String key : uiMap.keySet()) {
            out = out.replace(key, getText(key));
        }
        return out;
    }

    /** Rich text to send: the input HTML-escaped, each key an IMG of its send path. */
    public static String toRichText(String input) {
        String out = TextUtils.htmlEncode(input);
        for (String key : uiMap.keySet()) {
            String path = sendRichMap.get(key);
            if (path != null) {
                out = out.replace(TextUtils.htmlEncode(key), "<IMG src=\"" + path + "\" custom=\"false\">");
            }
        }
        return "<span>" + out + "</span>";
    }

    /** Shows each key and each readable text found in the text as its image. */
    public static Spannable getSpanText(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        String plain = builder.toString();
        for (Map.Entry<String, Drawable> entry : uiMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String[] tokens = {entry.getKey(), textMap.get(entry.getKey())};
            for (String token : tokens) {
                if (TextUtils.isEmpty(token)) {
                    continue;
                }
                int at = plain.indexOf(token);
                while (at >= 0) {
                    if (builder.getSpans(at, at + token.length(), ImageSpan.class).length == 0) {
                        builder.setSpan(new ImageSpan(entry.getValue(), ImageSpan.ALIGN_BOTTOM), at,
                                at + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    at = plain.indexOf(token, at + token.length());
                }
            }
        }
        return builder;
    }

    /** Rich text (HTML) with each IMG shown as the emoticon of its send path. */
    public static Spannable getRichSpan(String rich) {
        Spanned spanned = Html.fromHtml(rich == null ? "" : rich, richImageGetter, null);
        return getSpanText(spanned);
    }

    private static final Html.ImageGetter richImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            for (Map.Entry<String, String> entry : sendRichMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue().equalsIgnoreCase(source)) {
                    Drawable drawable = uiMap.get(entry.getKey());
                    if (drawable != null) {
                        return drawable;
                    }
                }
            }
            return extraImageGetter == null ? null : extraImageGetter.getDrawable(source);
        }
    };
}
