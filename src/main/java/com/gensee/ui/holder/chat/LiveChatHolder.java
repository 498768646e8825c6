/*
 * Registers itself with the MsgQueue singleton and with the player's chat impl in initComp, so
 * list windows and each received message reach this holder. Those callbacks can come from any
 * thread, so each one posts to the UI thread before it touches the adapter or the Danmaku. The
 * scroll listener keeps isLvBottom, which MsgQueue reads through the callback. The input dialog is
 * built on the first showInputDialog and then reused. send hands the typed text, emoticon keys
 * included, to chatToPublic in plain and rich forms.
 */
package com.gensee.ui.holder.chat;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.chat.gif.SpanResource;
import com.gensee.core.PlayerLive;
import com.gensee.dezhou.R;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.EmotionHolder;
import com.gensee.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.ui.view.Danmaku;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;

import java.util.List;

/**
 * The live room's chat list (MsgQueue through PublicChatAdapter) and its input dialog with the
 * emoticon pane. The value may be the room's Danmaku: received chat messages then fly over the
 * video while danmaku is shown.
 */
public class LiveChatHolder extends BaseHolder implements MsgQueue.OnChatHolderListener,
        AbsChatImpl.OnChatMsgListener, GridViewAvatarAdapter.SelectAvatarInterface {
    private ListView lvChat;
    private PublicChatAdapter adapter;
    private Danmaku danmaku;
    /**
     * Read by MsgQueue through isLvBottom and updated on every scroll callback.
     */
    private boolean isLvBottom = true;

    private Dialog inputDialog;
    private EditText etInput;
    private View emotionLy;

    public LiveChatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
        if (value instanceof Danmaku) {
            danmaku = (Danmaku) value;
        }
    }

    @Override
    protected void initComp(Object value) {
        lvChat = (ListView) findViewById(R.id.live_chat_lv);
        lvChat.setEmptyView(findViewById(R.id.live_chat_empty_tv));
        adapter = new PublicChatAdapter();
        lvChat.setAdapter(adapter);
        lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The list counts as at the bottom when it is empty or its last visible row
                // reaches the end. With first 5, visible 5 and total 10, 10 >= 10 gives true; with
                // first 4 it gives false.
                isLvBottom = total == 0 || first + visible >= total;
            }
        });
        // getMsgList is called only after this registration, so any callback it triggers finds
        // this holder.
        MsgQueue.getIns().setOnChatHolderListener(this);
        AbsChatImpl chatImpl = PlayerLive.getIns().getChatImpl();
        // Without a chat impl there is no danmaku feed, but the list still fills from MsgQueue.
        if (chatImpl != null) {
            chatImpl.setOnChatMsgListener(this);
        }
        MsgQueue.getIns().getMsgList();
    }

    private void notifyData(final List<AbsChatMessage> list) {
        // Posted so the adapter is only touched on the UI thread, whichever thread the queue calls
        // back on.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyData(list);
            }
        });
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> list, boolean isLatest) {
        notifyData(list);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> list, boolean isLatest) {
        notifyData(list);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> list, boolean isLatest) {
        notifyData(list);
    }

    @Override
    public boolean isLvBottom() {
        return isLvBottom;
    }

    @Override
    public void onChatMsg(final AbsChatMessage msg, final boolean isSelf) {
        // Only public and private messages fly over the video, and only when a Danmaku was passed
        // as value; any other message type returns here.
        if (danmaku == null || !(msg instanceof PublicMessage || msg instanceof PrivateMessage)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                danmaku.addDanmaku(msg.getText(), isSelf, (byte) 0);
            }
        });
    }

    public void showInputDialog() {
        // The dialog, its views and its EmotionHolder are built once. Later calls only reset the
        // pane and show the dialog again.
        if (inputDialog == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_input_layout, null);
            etInput = (EditText) view.findViewById(R.id.chat_input_et);
            emotionLy = view.findViewById(R.id.chat_emotion_ly);
            new EmotionHolder(emotionLy, this);
            List<String> tips = SpanResource.getTextTipList();
            // The first tip, if there is one, becomes the hint.
            if (tips != null && !tips.isEmpty()) {
                etInput.setHint(tips.get(0));
            }
            view.findViewById(R.id.chat_emotion_tv).setOnClickListener(this);
            view.findViewById(R.id.chat_send_tv).setOnClickListener(this);

            inputDialog = new Dialog(getContext(), R.style.chat_input_dialog);
            inputDialog.setContentView(view);
            inputDialog.setCanceledOnTouchOutside(true);
            Window window = inputDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Each showing starts with the emoticon pane hidden.
        emotionLy.setVisibility(View.GONE);
        inputDialog.show();
        etInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_emotion_tv) {
            // Toggles the pane, and hides the soft keyboard only when opening it, so the keyboard
            // and the pane are not shown together.
            boolean show = emotionLy.getVisibility() != View.VISIBLE;
            emotionLy.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                GenseeUtils.hideSoftInputmethodFinal(etInput);
            }
        } else if (v.getId() == R.id.chat_send_tv) {
            send();
        }
    }

    private void send() {
        String input = etInput.getText().toString();
        // Whitespace-only input gets a toast and leaves the dialog open.
        if (TextUtils.isEmpty(input.trim())) {
            GenseeToast.showToast(getContext(), getString(R.string.chat_send_empty), true, 0, 0);
            return;
        }
        AbsChatImpl chatImpl = PlayerLive.getIns().getChatImpl();
        // The text is cleared and the dialog closed only when chatToPublic returns true. With no
        // chat impl, or when it returns false (for example with no player), the typed text stays
        // for another try.
        if (chatImpl != null && chatImpl.chatToPublic(SpanResource.toPlainText(input), SpanResource.toRichText(input))) {
            etInput.setText("");
            inputDialog.dismiss();
        }
    }

    /** Puts the picked emoticon's key at the cursor, shown as its image. */
    @Override
    public void onSelectAvatar(String key) {
        // getSelectionStart gives -1 when there is no cursor; clamping to 0 puts the key at the
        // start.
        int start = Math.max(etInput.getSelectionStart(), 0);
        Editable text = etInput.getText();
        text.insert(start, key);
        Drawable drawable = SpanResource.getDrawable(key);
        if (drawable != null) {
            // The span covers exactly the inserted key: a 4-character key at start 3 covers 3 to
            // 7. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image.
            text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
