/*
 * Turns each chat callback from the player into a message entity filled by fill and passes it on.
 * Public messages go through onMessage, so the chat listener also sees them, with isSelf found by
 * comparing the sender id with the local user. System messages and tips only go to updateMessage.
 * chatToPublic sends through the Player that PlayerLive currently holds.
 */
package com.gensee.ui.holder.chat.impl;

import android.text.TextUtils;

import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.player.OnChatListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.utils.GenseeLog;

/**
 * The room's chat listener: public, private and system messages and tips become chat messages.
 */
public class PlayerChatImpl extends AbsChatImpl implements OnChatListener {
    private static final String TAG = "PlayerChatImpl";

    @Override
    public void onPublicMsg(long senderId, String senderName, int senderRole, String text, String rich, long time) {
        PublicMessage msg = new PublicMessage();
        fill(msg, senderId, senderName, senderRole, text, rich, time);
        onMessage(msg, isSelf(senderId));
    }

    @Override
    public void onSysMsg(String text, long time) {
        SysMessage msg = new SysMessage();
        // System messages have no sender: id 0, no name, role 0, and the text doubles as the rich
        // text.
        fill(msg, 0, null, 0, text, text, time);
        updateMessage(msg);
    }

    /** A tip announced in the room, shown in the chat list. */
    public void addTipMessage(String text) {
        TipMessage msg = new TipMessage();
        // Tips are stamped with the local clock and carry no rich text.
        fill(msg, 0, null, 0, text, null, System.currentTimeMillis());
        updateMessage(msg);
    }

    @Override
    public boolean chatToPublic(String text, String rich) {
        Player player = PlayerLive.getIns().getmPlayer();
        // Blank text or a missing player returns false without sending; LiveChatHolder then keeps
        // the typed text.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()) || player == null) {
            GenseeLog.w(TAG, "chatToPublic not sent, player:" + player);
            return false;
        }
        player.chatWithPublic(text, rich);
        return true;
    }

    private void fill(AbsChatMessage msg, long senderId, String senderName, int senderRole, String text, String rich,
                      long time) {
        msg.setSendUserId(senderId);
        msg.setSendUserName(senderName);
        msg.setSendRole(senderRole);
        msg.setText(text);
        msg.setRich(rich);
        msg.setTime(time);
    }

    private boolean isSelf(long senderId) {
        UserInfo self = PlayerLive.getIns().getSelf();
        // Gives false while the local user is unknown, so no message counts as one's own until
        // then.
        return self != null && self.getId() == senderId;
    }
}
