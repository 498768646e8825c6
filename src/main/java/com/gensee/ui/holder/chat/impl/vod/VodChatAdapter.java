/*
 * Binds on-demand chat messages into the public chat list's row views. The adapter supplies its
 * own holder through createViewHolder. Each holder casts its item to VodChatMessage, fills in the
 * sender name, the text and a playback timestamp, and shows the normal row layout while hiding the
 * system-message layout.
 */
package com.gensee.ui.holder.chat.impl.vod;

import android.view.View;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.utils.GenseeUtils;

public class VodChatAdapter extends PublicChatAdapter {

    class VodChatViewHolder extends PublicChatViewHolder {
        public VodChatViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initValue(int positon) {
            VodChatMessage chatMessage = (VodChatMessage) getItem(positon);
            tvTitle.setText(chatMessage.getSendUserName());
            tvContent.setText(chatMessage.getText());

            // The relative time is read as milliseconds and shown as hh:mm:ss, with hours wrapped
            // at 24; for example, 3725000 gives 3725 seconds, which prints 01:02:05.
            long mCurrentTime = chatMessage.getRelativeTime() / 1000;
            tvTime.setText(String.format("%02d", (((mCurrentTime / 3600) % 24) % 24)) + ":"
                    + String.format("%02d", (mCurrentTime % 3600) / 60) + ":" +
                    String.format("%02d", (((mCurrentTime % 3600) % 60)) % 60));

            normalItemLy.setVisibility(View.VISIBLE);
            sysItemLy.setVisibility(View.GONE);
            tvTitle.setText(GenseeUtils.filterNickName(chatMessage.getSendUserName()));
            UserInfo info = new UserInfo();
            info.setName(chatMessage.getSendUserName());
            info.setRole(chatMessage.getSendRole());
        }
    }

    @Override
    protected AbstractViewHolder createViewHolder(View convertView) {
        return new VodChatViewHolder(convertView);
    }
}
