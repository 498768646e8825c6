// Stand-in for the streaming SDK's chat callback: public and system messages as the room relays them.
package com.gensee.player;

public interface OnChatListener {
    void onPublicMsg(long senderId, String senderName, int senderRole, String text, String rich, long time);

    void onSysMsg(String text, long time);
}
