/*
 * initExpressionResource creates an instance and hands the context to the inherited initResource;
 * the overridden hooks supply one input hint from string resources, the eight built-in emoticons
 * and no extra ones.
 */
package com.gensee.holder.chat;

import android.content.Context;

import com.gensee.chat.gif.AbsChatResource;
import com.gensee.dezhou.R;

import java.util.List;

/**
 * The app's emoticons: each a key and a text (string resources), an image and a send path.
 */
public class ExpressionResource extends AbsChatResource {
    private static final String PATH = "emotion/";
    /**
     * The four arrays run in parallel: index i of NAMES, KEYS, TEXTS and IMAGES describes one
     * emoticon, so all of them must keep the same length and order.
     */
    private static final String[] NAMES = {"smile", "laugh", "sad", "angry", "surprise", "clap", "good", "flower"};
    private static final int[] KEYS = {R.string.chat_emo_smile_key, R.string.chat_emo_laugh_key,
            R.string.chat_emo_sad_key, R.string.chat_emo_angry_key, R.string.chat_emo_surprise_key,
            R.string.chat_emo_clap_key, R.string.chat_emo_good_key, R.string.chat_emo_flower_key};
    private static final int[] TEXTS = {R.string.chat_emo_smile_text, R.string.chat_emo_laugh_text,
            R.string.chat_emo_sad_text, R.string.chat_emo_angry_text, R.string.chat_emo_surprise_text,
            R.string.chat_emo_clap_text, R.string.chat_emo_good_text, R.string.chat_emo_flower_text};
    private static final int[] IMAGES = {R.drawable.chat_emo_smile, R.drawable.chat_emo_laugh,
            R.drawable.chat_emo_sad, R.drawable.chat_emo_angry, R.drawable.chat_emo_surprise,
            R.drawable.chat_emo_clap, R.drawable.chat_emo_good, R.drawable.chat_emo_flower};

    public static void initExpressionResource(Context context) {
        new ExpressionResource().initResource(context);
    }

    @Override
    protected void onInitTextTips(Context context, List<String> tipList) {
        tipList.add(context.getString(R.string.chat_input_hint));
    }

    @Override
    protected void onGenseeBrowInit(List<Item> itemList) {
        // The loop runs to NAMES.length, so a shorter KEYS, TEXTS or IMAGES array throws
        // ArrayIndexOutOfBoundsException; for example, i = 2 builds "emotion/sad.png" with the sad
        // key, text and image.
        for (int i = 0; i < NAMES.length; i++) {
            itemList.add(new Item(KEYS[i], TEXTS[i], IMAGES[i], PATH + NAMES[i] + ".png"));
        }
    }

    @Override
    protected void onExtraBrowInit(List<Item> itemList) {
        // no extra emoticons
    }
}
