/*
 * Robolectric test of MsgQueue over PlayerChatDataBaseManager. It feeds PAGE + 5 VOD chat messages
 * through VodChatImpl, then checks the list the queue hands its listener after the insert, after
 * getMsgList, after onMessageFresh and after the oldest row is deleted.
 */
package com.gensee.holder.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.ui.holder.chat.impl.vod.VodChatImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chat store: rows come back from GsPlayerChat.db as they went in, page by page. */
@RunWith(RobolectricTestRunner.class)
public class MsgQueueTest {
    /**
     * Both fields hold whatever the most recent listener callback passed, whichever of the three
     * callbacks it was.
     */
    private List<AbsChatMessage> shown = new ArrayList<AbsChatMessage>();
    private boolean latest;

    @Test
    public void vodMessagesRoundTripPageAndDelete() {
        MsgQueue queue = MsgQueue.getIns();
        queue.initMsgDbHelper(new PlayerChatDataBaseManager(RuntimeEnvironment.getApplication()));
        queue.setOnChatHolderListener(new MsgQueue.OnChatHolderListener() {
            public void refreshMsg(List<AbsChatMessage> list, boolean isLatest) { shown = list; latest = isLatest; }
            public void onPullMsg(List<AbsChatMessage> list, boolean isLatest) { shown = list; latest = isLatest; }
            public void onLoadMsg(List<AbsChatMessage> list, boolean isLatest) { shown = list; latest = isLatest; }
            public boolean isLvBottom() { return true; }
        });
        List<ChatMsg> msgs = new ArrayList<ChatMsg>();
        // Five more than a page, so the window getMsgList builds is smaller than the table.
        int total = MsgQueue.PAGE + 5;
        for (int i = 0; i < total; i++) {
            ChatMsg m = new ChatMsg();
            m.setContent("m" + i);
            m.setSender("老师");
            m.setSenderId(7);
            m.setSenderRole(2);
            // Timestamps step by 1000, so message i reads back with relative time i * 1000; the
            // last one has (PAGE + 4) * 1000.
            m.setTimeStamp(i * 1000L);
            msgs.add(m);
        }
        new VodChatImpl().onVodChatMsg(msgs);
        // After the batch, the listener has been handed all PAGE + 5 messages.
        assertEquals(total, shown.size());

        // the window is rebuilt from the table: the newest page, as VodChatMessage
        queue.getMsgList();
        assertEquals(MsgQueue.PAGE, shown.size());
        VodChatMessage last = (VodChatMessage) shown.get(MsgQueue.PAGE - 1);
        assertEquals("m" + (total - 1), last.getText());
        assertEquals((total - 1) * 1000L, last.getRelativeTime());
        assertEquals(2, last.getSenderRole());
        assertEquals(7, last.getSendUserId());
        assertEquals("老师", last.getSendUserName());

        // After getMsgList, onMessageFresh hands back the whole table starting from the oldest,
        // m0, and flags it as latest.
        queue.onMessageFresh();
        assertEquals(total, shown.size());
        assertEquals("m0", shown.get(0).getText());
        assertTrue(latest);

        // Deleting m0 and rebuilding the window leaves PAGE + 4 rows with a different first
        // message.
        queue.deleteMsg(shown.get(0));
        queue.getMsgList();
        queue.onMessageFresh();
        assertEquals(total - 1, shown.size());
        assertFalse("m0".equals(shown.get(0).getText()));
        // Closes the database the shared MsgQueue singleton holds.
        queue.closedb();
    }
}
