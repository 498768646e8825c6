/*
 * Builds chat messages from an XML chat record, fed as a string or a stream, through the
 * pull-parsing callbacks of PullBase, of which only onStartTag and onEndTag do work. A chat tag
 * sets the timestamp that later ems and chatcensor tags stamp onto their messages. Each ems tag of
 * type chat becomes a message appended to the list. A chatcensor tag builds a censor message and
 * removes matching earlier messages from that list. All state lives in fields, so one instance
 * accumulates results across every parse call made on it.
 */
package com.gensee.parse;

import android.text.TextUtils;

import com.gensee.entity.ChatMsg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class VodChatParse extends PullBase {
    public static final String TAG_CHAT = "chat";
    public static final String TAG_CHATCENSOR = "chatcensor";
    private static final String TAG_EMS = "ems";
    private static final String TAG_RICH = "richtext";
    /**
     * Created lazily by the first chat-type ems tag, so getChatMsgs returns null when none was
     * seen.
     */
    private List<ChatMsg> chatMsgs;
    private String type = "";
    private long ts;
    /**
     * Most recent message built, whether chat or censor; richtext and getCensor both act on it.
     */
    private ChatMsg msg = null;
    private String xmlType = "";

    public String getXmlType() {
        return xmlType;
    }

    public void parse(String xml) {
        XmlPullParser parser = builXmlPullParser(xml);
        parser(parser);
    }

    public void parse(InputStream stream) {
        XmlPullParser parser = builXmlPullParser(stream);
        parser(parser);
    }

    @Override
    protected void onStartTag(String nodeName, XmlPullParser parser) {
        if (TAG_CHAT.equals(nodeName)) {
            ts = getAttrLongMcValue(parser, "timestamp");
        } else if (TAG_EMS.equals(nodeName)) {
            type = getAttrStrValue(parser, "type");
            // Set for every ems tag, including ones whose type is not chat, which otherwise
            // produce nothing.
            xmlType = TAG_CHAT;
            if (TAG_CHAT.equals(type)) {
                msg = new ChatMsg();
                if (chatMsgs == null) {
                    chatMsgs = new ArrayList<ChatMsg>();
                }
                chatMsgs.add(msg);
                msg.setGroup("1".equals(getAttrStrValue(parser, "group")));
                msg.setSender(getAttrStrValue(parser, "sender"));
                msg.setId(getAttrStrValue(parser, "id"));
                long senderId = getAttrLongValue(parser, "senderId");
                String senderid = getAttrStrValue(parser, "senderid");
                msg.setSenderid(senderid);
                // Fallback when the senderId attribute yields 0: a senderid of "1024" gives 1024,
                // while "abc" fails to parse and leaves 0.
                if (0 == senderId) {
                    try {
                        senderId = Long.parseLong(senderid);
                    } catch (Exception e) {
                    }
                }

                msg.setSenderId(senderId);
                msg.setTimeStamp(ts);
                int role = getAttrIntValue(parser, "senderRole");
                msg.setSenderRole(role);
                // Content is taken only when the very next event is text; otherwise the message
                // keeps no content.
                if (XmlPullParser.TEXT == nextEventType(parser)) {
                    String content = parser.getText();
                    if (content == null) {
                        content = "";
                    } else {
                        content = content.trim();
                    }
                    msg.setContent(content);
                }
            }
        } else if (TAG_RICH.equals(nodeName)) {
            if (XmlPullParser.TEXT == nextEventType(parser)) {
                String rich = parser.getText();
                if (rich == null) {
                    rich = "";
                } else {
                    rich = rich.trim();
                }
                // Rich text goes to whichever message was created most recently, chat or censor;
                // before any, it is dropped.
                if (null != msg) {
                    msg.setRichText(rich);
                }
            }
        } else if (TAG_CHATCENSOR.equals(nodeName)) {
            type = getAttrStrValue(parser, "type");
            xmlType = TAG_CHATCENSOR;
            String id = getAttrStrValue(parser, "id");
            msg = new ChatMsg();
            msg.setType(TAG_CHATCENSOR);
            msg.setTimeStamp(ts);
            msg.setId(id);
            msg.setCensorType(type);
            // Only messages parsed before this tag can be removed; a censor arriving before any
            // chat message removes nothing.
            if (null != chatMsgs) {
                chatCensor(type, id);
            }
        }
    }

    @Override
    protected void onStartText(XmlPullParser parser) {

    }


    @Override
    protected void onEndTag(String nodeName, XmlPullParser parser) {
        // Cleared at every end tag, so type only reflects the tag currently open.
        type = "";
    }

    @Override
    protected void onEndDoc(XmlPullParser parser) {

    }

    @Override
    protected void onStartDoc(XmlPullParser parser) {

    }


    @Override
    public <T> T toParse(InputStream inputStream) {
        return null;
    }

    public List<ChatMsg> getChatMsgs() {
        return chatMsgs;
    }

    /**
     * Returns the last built message and clears it, so a second call returns null until another
     * message is built.
     */
    public ChatMsg getCensor() {
        ChatMsg tmp = msg;
        msg = null;
        return tmp;
    }

    /**
     * 聊天信息审核
     *
     * @param type 审核类型（msg 或 user）
     * @param id   消息id或用户id
     */
    private void chatCensor(String type, String id) {
        // With an empty type or id, the list is left untouched.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
            try {
                int size = chatMsgs.size();
                // Only the first message with a matching id is removed; any later duplicates stay.
                if ("msg".equals(type)) {// 将消息删除
                    int index = -1;
                    for (int i = 0; i < size; i++) {
                        ChatMsg msg = chatMsgs.get(i);
                        if (msg != null && id.equals(msg.getId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        chatMsgs.remove(index);
                    }
                } else if ("user".equals(type)) {
                    // 删除对应发言人所有信息
                    long userId = Long.valueOf(id);
                    // Matches are collected first and removed afterwards, since removing while
                    // iterating the list with for-each would throw.
                    List<ChatMsg> delList = new ArrayList<ChatMsg>();


                    for (ChatMsg msg : chatMsgs) {
                        if (null != msg && msg.getSenderId() == userId) {
                            delList.add(msg);
                        }
                    }

                    chatMsgs.removeAll(delList);
                    delList.clear();
                }
            } catch (Exception e) {
                // A non-numeric user id fails at Long.valueOf before anything is removed, so the
                // list stays unchanged.
                e.printStackTrace();
            }
        }
    }
}
