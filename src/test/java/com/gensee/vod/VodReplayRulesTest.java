/*
 * Drives the real chat parser and question queue under Robolectric. The first test feeds one
 * recording's chat XML to VodChatParse and asserts which messages survive and how their fields are
 * derived. The second fills a PlayerQaDataBaseManager table through the QaMsgQueue singleton. A
 * proxy listener records each list the queue pushes, and every window check reads only the latest
 * push.
 */
package com.gensee.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.parse.VodChatParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The rules chat and question replay rest on: the recording's chat XML and the QA table's paging. */
@RunWith(RobolectricTestRunner.class)
public class VodReplayRulesTest {

    @Test
    public void chatXmlGivesTimedMessagesAndAppliesCensors() {
        // Each chat block tests one case: the first has richtext but no ems, n1 is a notice, m2's
        // sender 7 and the id m3 are censored at timestamp 3, and m4 comes after both censors.
        String xml = "<vod><chat timestamp=\"1\"><richtext>无主</richtext></chat><chat timestamp=\"1.5\">"
                + "<ems type=\"chat\" group=\"1\" id=\"m1\" sender=\"王老师\" senderid=\"42\" senderRole=\"1\">  你好  </ems>"
                + "<richtext>你好[微笑]</richtext></chat>"
                + "<chat timestamp=\"2\"><ems type=\"notice\" id=\"n1\">公告</ems>"
                + "<ems type=\"chat\" id=\"m2\" sender=\"甲\" senderId=\"7\">一</ems>"
                + "<ems type=\"chat\" id=\"m3\" sender=\"乙\" senderId=\"8\">二</ems></chat>"
                + "<chat timestamp=\"3\"><chatcensor type=\"user\" id=\"7\"/><chatcensor type=\"msg\" id=\"m3\"/>"
                + "<ems type=\"chat\" id=\"m4\" sender=\"甲\" senderId=\"7\">三</ems></chat></vod>";
        VodChatParse parse = new VodChatParse();
        parse.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        List<ChatMsg> msgs = parse.getChatMsgs();
        // Only m1 and m4 are expected; the ems-less block, the notice and the two censored
        // messages give nothing.
        assertEquals(2, msgs.size());
        ChatMsg m1 = msgs.get(0);
        // The ems text is "  你好  ", so the expected content is the trimmed text.
        assertEquals("你好", m1.getContent());
        assertEquals("你好[微笑]", m1.getRichText());
        // Seconds become milliseconds: "1.5" gives 1500, and "3" gives the 3000 checked below.
        assertEquals(1500, m1.getTimeStamp());
        // m1 spells the attribute senderid, while the later ems use senderId; only m1's id is
        // asserted.
        assertEquals(42, m1.getSenderId());
        assertEquals(1, m1.getSenderRole());
        assertEquals("m4", msgs.get(1).getId()); // a censor removes only what came before it
        assertEquals(3000, msgs.get(1).getTimeStamp());
    }

    @Test
    public void qaQueuePagesOverTheTable() {
        final List<List<RtQaMsg>> pushed = new ArrayList<List<RtQaMsg>>();
        // Any listener call whose first argument is a List is recorded. Methods returning boolean
        // get TRUE, long gets 0 and others get null, so a method with any other primitive return
        // type would throw.
        QaMsgQueue.OnQaHolderListener l = (QaMsgQueue.OnQaHolderListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{QaMsgQueue.OnQaHolderListener.class},
                (proxy, m, args) -> {
                    if (args != null && args[0] instanceof List) {
                        pushed.add((List<RtQaMsg>) args[0]);
                    }
                    return m.getReturnType() == boolean.class ? Boolean.TRUE
                            : m.getReturnType() == long.class ? Long.valueOf(0) : null;
                });
        // getIns returns one shared instance, so the test closes it with clear and closedb.
        QaMsgQueue q = QaMsgQueue.getIns();
        PlayerQaDataBaseManager db = new PlayerQaDataBaseManager(RuntimeEnvironment.getApplication());
        q.initMsgDbHelper(db);
        q.setOnQaHolderListener(l);
        List<RtQaMsg> page = new ArrayList<RtQaMsg>();
        // Question i gets timestamp i and the text "问题" + i, which assertWindow matches.
        for (int i = 1; i <= 130; i++) {
            RtQaMsg msg = new RtQaMsg();
            msg.setQuestId("q" + i);
            msg.setQuestion("问题" + i);
            msg.setTimestamp(i);
            page.add(msg);
        }
        q.addQaMsgList(page);
        // The window holds the newest 100 of the 130 rows, 31 to 130.
        assertWindow(pushed, 31, 130);
        q.getMsgList();
        // getMsgList narrows the window to the newest 20 rows, 111 to 130.
        assertWindow(pushed, 111, 130);
        // Each fresh adds 20 older rows: first 111 → 91 → 71 → 51 → 31, giving 100 rows.
        for (int i = 0; i < 4; i++) {
            q.onMessageFresh();
        }
        assertWindow(pushed, 31, 130);
        assertTrue(q.isQaLatest());
        q.onMessageFresh(); // past MAX: the newest rows leave the window
        // The size stays 100 while both ends move 20 older, so first 31 - 20 = 11 and last 130 -
        // 20 = 110.
        assertWindow(pushed, 11, 110);
        assertFalse(q.isQaLatest());
        // Load more moves the window 20 newer, back to 31..130, which again holds the newest row.
        q.onMessageLoadMore();
        assertWindow(pushed, 31, 130);
        assertTrue(q.isQaLatest());
        // rows come back with their read flag: the shown ones read, one stored unread stays unread
        RtQaMsg unread = new RtQaMsg();
        unread.setTimestamp(131);
        unread.setReadFlag(1);
        List<RtQaMsg> one = new ArrayList<RtQaMsg>();
        one.add(unread);
        // The row is written straight to the table, not through the queue.
        db.insertQaMsgList(one);
        // Both rows come oldest first: row 130, which was shown, then row 131 with flag 1.
        List<RtQaMsg> latest = db.getLatestQaMsgsList(2);
        assertEquals(0, latest.get(0).getReadFlag());
        assertEquals(1, latest.get(1).getReadFlag());
        q.clear();
        q.closedb();
    }

    /**
     * Only the latest push is checked: its size and its first and last questions. An empty pushed
     * list throws on get(-1).
     */
    private static void assertWindow(List<List<RtQaMsg>> pushed, int first, int last) {
        List<RtQaMsg> w = pushed.get(pushed.size() - 1);
        assertEquals(last - first + 1, w.size());
        assertEquals("问题" + first, w.get(0).getQuestion());
        assertEquals("问题" + last, w.get(w.size() - 1).getQuestion());
    }
}
