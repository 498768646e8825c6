/*
 * Converts a batch of playback chat records into VodChatMessage objects and passes each one to
 * updateMessage in list order. The record's timestamp becomes the relative playback time, while
 * the message time is the device clock at the moment of conversion.
 */
package com.gensee.ui.holder.chat.impl.vod;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.holder.chat.impl.AbstractChatImpl;

import java.util.Calendar;
import java.util.List;

public class VodChatImpl extends AbstractChatImpl {

    /**
     * An empty list adds nothing, and a null list throws NullPointerException from the loop.
     */
    public void onVodChatMsg(List<ChatMsg> chatMsgs) {
        for (ChatMsg chatMsg : chatMsgs) {
            VodChatMessage vodChatMsg = new VodChatMessage();
            vodChatMsg.setText(chatMsg.getContent());
            vodChatMsg.setRich(chatMsg.getRichText());
            vodChatMsg.setSendUserId(chatMsg.getSenderId());
            vodChatMsg.setRelativeTime(chatMsg.getTimeStamp());
            vodChatMsg.setTime(Calendar.getInstance().getTimeInMillis());
            vodChatMsg.setSendUserName(chatMsg.getSender());
            vodChatMsg.setSendRole(chatMsg.getSenderRole());
            vodChatMsg.setReceiveUserId(-1);

            updateMessage(vodChatMsg);
        }

    }

}
