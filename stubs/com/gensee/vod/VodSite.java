// Stand-in for the streaming SDK's recording service. A recording is the data file data/<number>.xml
// beside this class (looked up on the class path, else under the directory the system property
// gensee.vod.dir names, default stubs/com/gensee/vod/data): its subject, length, document pages,
// chat (the XML VodChatParse reads) and questions. Answers arrive on the main thread.
package com.gensee.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.PageInfo;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.parse.VodChatParse;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VodSite {
    /** The number names no recording. */
    static final int ERR_VOD_NOT_EXIST = -201;
    /** Questions per history page. */
    static final int QA_PAGE_SIZE = 5;

    public interface OnVodListener {
        void onVodObject(String vodId);

        void onVodErr(int err);

        void onVodDetail(VodObject vodObject);

        void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more);

        void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more);

        void onChatCensor(String vodId, String chatId);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnVodListener listener;

    public static void init(Context context, Object config) {
    }

    public VodSite(Context context) {
    }

    public void setVodListener(OnVodListener listener) {
        this.listener = listener;
    }

    public void getVodObject(InitParam initParam) {
        final OnVodListener l = listener;
        final VodObject vod = initParam == null ? null : load(initParam.getNumber());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (vod == null) {
                    l.onVodErr(ERR_VOD_NOT_EXIST);
                } else {
                    VodMr.getIns().put(vod);
                    l.onVodObject(vod.getVodId());
                }
            }
        });
    }

    public void getQaHistory(final String vodId, final int pageIndex, final OnHistoryErrCodeListener errListener) {
        final OnVodListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                VodObject vod = VodMr.getIns().getVodObjById(vodId);
                if (vod == null || pageIndex < 1) {
                    if (errListener != null) {
                        errListener.onErrCode(ERR_VOD_NOT_EXIST);
                    }
                    return;
                }
                List<QAMsg> all = vod.getQas();
                int from = Math.min((pageIndex - 1) * QA_PAGE_SIZE, all.size());
                int to = Math.min(from + QA_PAGE_SIZE, all.size());
                if (l != null) {
                    l.onQaHistory(vodId, new ArrayList<QAMsg>(all.subList(from, to)), pageIndex, to < all.size());
                }
            }
        });
    }

    static VodObject load(String number) {
        if (number == null || !number.matches("\\d+")) {
            return null;
        }
        try {
            byte[] data = read(number + ".xml");
            if (data == null) {
                return null;
            }
            VodChatParse chatParse = new VodChatParse();
            chatParse.parse(new ByteArrayInputStream(data));
            List<ChatMsg> chats = chatParse.getChatMsgs();
            return parse("vod" + number, data, chats == null ? new ArrayList<ChatMsg>() : chats);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] read(String name) throws Exception {
        InputStream in = VodSite.class.getResourceAsStream("data/" + name);
        if (in == null) {
            File f = new File(System.getProperty("gensee.vod.dir", "stubs/com/gensee/vod/data"), name);
            if (!f.isFile()) {
                return null;
            }
            in = new FileInputStream(f);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static VodObject parse(String vodId, byte[] data, List<ChatMsg> chats) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new ByteArrayInputStream(data), "UTF-8");
        String subject = "";
        boolean loop = false;
        boolean video = false;
        int duration = 0;
        List<DocInfo> docs = new ArrayList<DocInfo>();
        List<QAMsg> qas = new ArrayList<QAMsg>();
        DocInfo doc = null;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = p.getName();
            if ("vod".equals(tag)) {
                subject = attr(p, "subject");
                loop = "1".equals(attr(p, "loop"));
                video = "1".equals(attr(p, "video"));
                duration = Integer.parseInt(attr(p, "duration"));
            } else if ("doc".equals(tag)) {
                doc = new DocInfo(attr(p, "id"), attr(p, "name"), Integer.parseInt(attr(p, "type")));
                docs.add(doc);
            } else if ("page".equals(tag) && doc != null) {
                doc.getPages().add(new PageInfo(Integer.parseInt(attr(p, "timestamp")), attr(p, "title")));
            } else if ("qa".equals(tag)) {
                qas.add(new QAMsg(attr(p, "questId"), attr(p, "question"), attr(p, "questOwner"),
                        Long.parseLong(attr(p, "questOwnerId")), Long.parseLong(attr(p, "questTime")),
                        attr(p, "answerId"), attr(p, "answer"), attr(p, "answerOwner"),
                        Long.parseLong(attr(p, "answerTime"))));
            }
        }
        return new VodObject(vodId, subject, loop, video, duration, docs, chats, qas);
    }

    private static String attr(XmlPullParser p, String name) {
        String v = p.getAttributeValue(null, name);
        return v == null ? "" : v;
    }
}
