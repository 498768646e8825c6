/*
 * Stores chat messages in a private SQLite database opened through DatabaseContext, in one table
 * keyed by an autoincrement row id. The constructor deletes any earlier file and recreates the
 * table, so each manager starts empty. insertMsg records a message with a type tag and writes its
 * row id back. The query methods page through rows around a row id, rebuilding each row into the
 * message subclass its tag names. isClosed gates every call and is set when the open fails or
 * after closeDb.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps chat messages in GsPlayerChat.db, one table, ordered by row id; the twin of
 * PlayerQaDataBaseManager. Every method returns early (empty, 0 or -1) once closed.
 */
public class PlayerChatDataBaseManager {
    private static final String TABLE = "table_player_chat";

    private boolean isClosed;
    private SQLiteDatabase mDatabase;

    public PlayerChatDataBaseManager(Context context) {
        // The application context keeps the manager from holding on to the caller's activity.
        DatabaseContext context1 = new DatabaseContext(context.getApplicationContext());
        try {
            // a new manager starts with an empty table, as the QA manager does
            context1.deleteDatabase("GsPlayerChat.db");
        } catch (Exception e) {
            GenseeLog.w("deleteDatabase chatdb exception or not exist");
        }
        try {
            mDatabase = context1.openOrCreateDatabase("GsPlayerChat.db", Context.MODE_PRIVATE, null);
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,colType TEXT,colTime INTEGER,colText TEXT,"
                    + "colRich TEXT,colSendUserName TEXT,colSendUserId INTEGER,colSendRole INTEGER,"
                    + "colReceiveUserId INTEGER,colReceiveName TEXT,colRelativeTime INTEGER);");
        } catch (Exception e) {
            GenseeLog.e("PlayerChatDb Create Failure " + e.getMessage());
            // On failure any half-open database is closed and dropped. isClosed then becomes true,
            // so each method returns its empty result instead of touching a null database.
            closeDb();
            mDatabase = null;
        }
        isClosed = mDatabase == null;
    }

    /** Stores the message and sets its row id; returns the id, or -1. */
    public long insertMsg(AbsChatMessage msg) {
        if (isClosed) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        // The type tag decides which subclass toMsg builds when the row is read back.
        cv.put("colType", typeOf(msg));
        cv.put("colTime", msg.getTime());
        cv.put("colText", msg.getText());
        cv.put("colRich", msg.getRich());
        cv.put("colSendUserName", msg.getSendUserName());
        cv.put("colSendUserId", msg.getSendUserId());
        cv.put("colSendRole", msg.getSendRole());
        // Receiver columns are filled only for private and vod messages.
        if (msg instanceof PrivateMessage) {
            cv.put("colReceiveUserId", ((PrivateMessage) msg).getReceiveUserId());
            cv.put("colReceiveName", ((PrivateMessage) msg).getReceiveName());
        } else if (msg instanceof VodChatMessage) {
            cv.put("colReceiveUserId", ((VodChatMessage) msg).getReceiveUserId());
            cv.put("colRelativeTime", ((VodChatMessage) msg).getRelativeTime());
        }
        // insert returns -1 on failure, and that -1 is also written into the message as its row
        // id.
        long id = mDatabase.insert(TABLE, null, cv);
        msg.setRowId(id);
        return id;
    }

    /** The newest count rows, oldest first. */
    public List<AbsChatMessage> getLatestMsgsList(int count) {
        // Reads newest first under the limit, then reverses: with ids 1 to 10 and count 3, the
        // query gives 10, 9, 8 and the list is 8, 9, 10.
        List<AbsChatMessage> list = query("select * from " + TABLE + " order by _id desc limit ?",
                new String[]{count + ""});
        Collections.reverse(list);
        return list;
    }

    /** Up to limit rows older than rowId, oldest first. */
    public List<AbsChatMessage> queryMsgsLimitPre(int limit, long rowId) {
        // Same pattern before a row: rowId 8 and limit 3 read 7, 6, 5 and return 5, 6, 7.
        List<AbsChatMessage> list = query("select * from " + TABLE + " where _id<? order by _id desc limit ?",
                new String[]{rowId + "", limit + ""});
        Collections.reverse(list);
        return list;
    }

    /** Up to limit rows newer than rowId, oldest first. */
    public List<AbsChatMessage> queryMsgsLimitNext(int limit, long rowId) {
        // Already ascending, so no reverse: rowId 8 and limit 3 give 9, 10, 11.
        return query("select * from " + TABLE + " where _id>? order by _id limit ?",
                new String[]{rowId + "", limit + ""});
    }

    public long getLatestRowId() {
        List<AbsChatMessage> list = getLatestMsgsList(1);
        // 0 when the table is empty or the manager is closed; AUTOINCREMENT ids start at 1, so 0
        // is below every row.
        return list.isEmpty() ? 0 : list.get(0).getRowId();
    }

    public int removeMsg(long rowId) {
        if (isClosed) {
            return -1;
        }
        // Returns the number of rows deleted, which is 0 when the id is absent.
        return mDatabase.delete(TABLE, "_id=?", new String[]{rowId + ""});
    }

    public void closeDb() {
        // isClosed is set only when an open database is closed, so a second call does nothing.
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            isClosed = true;
        }
    }

    private List<AbsChatMessage> query(String sql, String[] args) {
        List<AbsChatMessage> list = new ArrayList<AbsChatMessage>();
        if (isClosed) {
            return list;
        }
        Cursor c = null;
        // The cursor is closed in finally even if reading a row throws; the exception still
        // reaches the caller.
        try {
            c = mDatabase.rawQuery(sql, args);
            while (c.moveToNext()) {
                list.add(toMsg(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    private static String typeOf(AbsChatMessage msg) {
        // The checks run in this order and the first match wins, so a message of several of these
        // types gets the earlier tag; anything unmatched is stored as public.
        if (msg instanceof VodChatMessage) {
            return "vod";
        } else if (msg instanceof PrivateMessage) {
            return "private";
        } else if (msg instanceof SysMessage) {
            return "sys";
        } else if (msg instanceof TipMessage) {
            return "tip";
        } else if (msg instanceof HongbaoMessage) {
            return "hongbao";
        }
        return "public";
    }

    private static AbsChatMessage toMsg(Cursor c) {
        // An unknown or NULL tag falls through to PublicMessage.
        String type = c.getString(c.getColumnIndex("colType"));
        AbsChatMessage msg;
        if ("vod".equals(type)) {
            VodChatMessage vod = new VodChatMessage();
            vod.setReceiveUserId(c.getLong(c.getColumnIndex("colReceiveUserId")));
            vod.setRelativeTime(c.getLong(c.getColumnIndex("colRelativeTime")));
            msg = vod;
        } else if ("private".equals(type)) {
            PrivateMessage pri = new PrivateMessage();
            pri.setReceiveUserId(c.getLong(c.getColumnIndex("colReceiveUserId")));
            pri.setReceiveName(c.getString(c.getColumnIndex("colReceiveName")));
            msg = pri;
        } else if ("sys".equals(type)) {
            msg = new SysMessage();
        } else if ("tip".equals(type)) {
            msg = new TipMessage();
        } else if ("hongbao".equals(type)) {
            msg = new HongbaoMessage();
        } else {
            msg = new PublicMessage();
        }
        // The common columns are set after the subclass is chosen, so every type gets its row id,
        // time, texts and sender.
        msg.setRowId(c.getLong(c.getColumnIndex("_id")));
        msg.setTime(c.getLong(c.getColumnIndex("colTime")));
        msg.setText(c.getString(c.getColumnIndex("colText")));
        msg.setRich(c.getString(c.getColumnIndex("colRich")));
        msg.setSendUserName(c.getString(c.getColumnIndex("colSendUserName")));
        msg.setSendUserId(c.getLong(c.getColumnIndex("colSendUserId")));
        msg.setSendRole(c.getInt(c.getColumnIndex("colSendRole")));
        return msg;
    }
}
