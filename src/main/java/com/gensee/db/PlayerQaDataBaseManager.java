/*
 * Keeps a local SQLite store of question-and-answer messages and offers batch insert, paged reads
 * ordered by timestamp, read-flag updates and deletes. The constructor deletes a database file
 * named GsPlayerQa.db and then opens a writable database through the helper. Every public method
 * checks the closed flag first and then calls getQaTableName, which creates the table if it is
 * absent, so a dropped table comes back on the next call. Paged reads fetch rows nearest to a
 * timestamp and return them oldest first. Once closeDb runs, every public method returns its empty
 * or -1 result without touching SQLite.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerQaDataBaseManager {

    /**
     * True when no database could be opened or after closeDb; the guard that all public methods
     * test before any SQL.
     */
    boolean isClosed = false;

    private PlayerQaDataBaseHelper dataBaseHelper;

    /**
     * Single connection shared by every method; it is never reopened after closeDb.
     */
    private SQLiteDatabase mDatabase;

    public PlayerQaDataBaseManager(Context context) {

        DatabaseContext databaseContext = new DatabaseContext(
                context.getApplicationContext());
        try {
            // The delete runs before the helper is created, and a failure or a missing file is
            // only logged so construction goes on.
            databaseContext.deleteDatabase("GsPlayerQa.db");
        } catch (Exception e) {
            GenseeLog.w("deleteDatabase qadb exception or not exist");
        }

        try {
            dataBaseHelper = new PlayerQaDataBaseHelper(databaseContext);
            mDatabase = dataBaseHelper.getWritableDatabase();
        } catch (Exception e) {
            GenseeLog.e("PlayerQaDb Create Failure");
            e.printStackTrace();
        }

        // Either creation step can fail, leaving mDatabase null; the flag then turns every later
        // call into a no-op.
        if (mDatabase == null) {
            GenseeLog.e("PlayerQaDataBaseManager", "mDatabase is null");
            isClosed = true;
        } else {
            isClosed = false;
            getQaTableName(mDatabase);
        }
    }

    private boolean isDbClose() {
        return isClosed;
    }

    /**
     * Also creates the table on demand; the statements are idempotent because of IF NOT EXISTS,
     * which is why each method can call this before its query.
     */
    private String getQaTableName(SQLiteDatabase mSQLiteDatabase) {
        String tableName = "table_player_qa";
        try {
            mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                    + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT"

                    + "," + "colTimestamp INTEGER" + "," + "colQId TEXT" + ","
                    + "colQuestTimgstamp INTEGER" + "," + "colQuestOwnerName TEXT"
                    + "," + "colQuestOwnerId INTEGER" + "," + "colQuestion TEXT" + ","
                    + "colAnswerOwner TEXT" + "," + "colAnswerId TEXT" + "," + "colAnswerTimestamp INTEGER" + ","
                    +"colReadFlag INTEGER" + "," + "colAnswer TEXT"+ ");");
            // A failure of either statement closes the database, so later calls see isClosed as
            // true and return early.
            mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'zh_CN')");
        } catch (Exception e) {
            closeDb();
            e.printStackTrace();
            GenseeLog.d("getQaTableName e = " + (e != null? e.getMessage() : "error"));
        }
        return tableName;
    }

    /**
     * Inserts the whole list in one transaction, so an exception partway skips
     * setTransactionSuccessful and endTransaction rolls back every row of the batch.
     */
    public void insertQaMsgList(List<RtQaMsg> qaMsgList){
        if(isDbClose()){
            return ;
        }
        String tableName = getQaTableName(mDatabase);
        try{
            mDatabase.beginTransaction();
            // One ContentValues is reused for all rows; _insertQa clears it per message so no
            // value from the previous message is carried into the next insert.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < qaMsgList.size(); i++) {
                RtQaMsg msg = qaMsgList.get(i);
                cv = _insertQa(msg,cv);
                mDatabase.insert(tableName, null, cv);
            }
            mDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Fills every column except _id, which SQLite assigns through AUTOINCREMENT; a null cv gets a
     * fresh object, otherwise the given one is cleared and refilled.
     */
    private ContentValues _insertQa(RtQaMsg msg,ContentValues cv) {
        if(cv == null){
            cv = new ContentValues();
        }else{
            cv.clear();
        }
        cv.put("colQId" , msg.getQuestId());
        cv.put("colTimestamp" , msg.getTimestamp());
        cv.put("colQuestion" , msg.getQuestion());

        cv.put("colQuestTimgstamp" , msg.getQuestTimgstamp());
        cv.put("colQuestOwnerName" , msg.getQuestOwnerName());
        cv.put("colQuestOwnerId" , msg.getQuestOwnerId());

        cv.put("colAnswerId" , msg.getAnswerId());
        cv.put("colAnswer" , msg.getAnswer());
        cv.put("colAnswerOwner" , msg.getAnswerOwner());

        cv.put("colAnswerTimestamp" , msg.getAnswerTimestamp());
        cv.put("colReadFlag" , msg.getReadFlag());
        return cv;
    }

    /**
     * Returns the row with the largest colTimestamp, or null when the table is empty, because
     * moveToFirst on an empty cursor leaves it after the last row and the loop never runs.
     */
    public RtQaMsg getLatestQaMsg(){
        if(isDbClose()){
            return null;
        }

        String tableName = getQaTableName(mDatabase);
        Cursor c = null;
        RtQaMsg msg = null;
        try{
            String sql = "select * from "+tableName+" order by colTimestamp desc limit ?";
            c = mDatabase.rawQuery(sql, new String[]{"1"});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                msg = dataToQaObject(c);
                c.moveToNext();
            }
        }finally {
            if(c != null) {
                c.close();
            }
        }
        return msg;
    }

    /**
     * Takes the newest count rows in descending order and reverses them, so the list is oldest
     * first; with timestamps 10, 20, 30, 40 and count 2 the query yields 40, 30 and the result is
     * [30, 40].
     */
    public List<RtQaMsg> getLatestQaMsgsList(int count){
        Cursor c = null;
        List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
        if(isDbClose()){
            return msgList;
        }
        try {
            String tableName = getQaTableName(mDatabase);
            RtQaMsg msg = null;
            String sql = "select * from "+tableName+" order by colTimestamp desc limit ?";
            // Arguments are bound as text; the INTEGER affinity of colTimestamp makes SQLite
            // compare them numerically.
            c = mDatabase.rawQuery(sql, new String[]{count+""});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                msg = dataToQaObject(c);
                msgList.add(msg);
                c.moveToNext();
            }
        }finally {
            if(c != null) {
                c.close();
            }
        }
        Collections.reverse(msgList);
        return msgList;
    }

    /**
     * Pages backwards: only rows strictly older than timestamp, the limit nearest ones, then
     * reversed to ascending. With rows 10, 20, 30, 40, timestamp 35 and limit 2 the query gives
     * 30, 20 and the result is [20, 30].
     */
    public List<RtQaMsg> queryQaMsgsLimitPre(int limit, long timestamp){
        List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
        if(isDbClose()){
            return msgList;
        }
        Cursor c = null;
        try{
            String tableName = getQaTableName(mDatabase);
            String sql = "select * from "+tableName+" where colTimestamp<? order by colTimestamp desc limit ?";
            c = mDatabase.rawQuery(sql,new String[]{timestamp+"",limit+""});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                RtQaMsg msg = dataToQaObject(c);
                msgList.add(msg);
                c.moveToNext();
            }
        }finally {
            if(c != null) {
                c.close();
            }
        }
        Collections.reverse(msgList);
        return msgList;
    }

    /**
     * Pages forwards: rows strictly newer than timestamp, already ascending, so no reverse is
     * needed; a row whose timestamp equals the boundary is returned by neither this nor the
     * backwards page.
     */
    public List<RtQaMsg> queryQaMsgsLimitNext(int limit, long timestamp){
        Cursor c = null;
        List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
        if(isDbClose()){
            return msgList;
        }
        try{
            String tableName = getQaTableName(mDatabase);
            String sql = "select * from "+tableName+" where colTimestamp>? order by colTimestamp limit ?";
            c = mDatabase.rawQuery(sql,new String[]{timestamp+"",limit+""});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                RtQaMsg msg = dataToQaObject(c);
                msgList.add(msg);
                c.moveToNext();
            }
        }finally {
            if(c != null) {
                c.close();
            }
        }
        return msgList;
    }

    /**
     * Same newest-then-reverse scheme as getLatestQaMsgsList, limited to questions whose
     * colQuestOwnerId equals id.
     */
    public List<RtQaMsg> getLatestQaMsgsByOwnerId(int limit, long id){
        Cursor c = null;
        List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
        if(isDbClose()){
            return msgList;
        }
        try{
            String sTableName = getQaTableName(mDatabase);
            RtQaMsg msg = null;
            String sql = "select * from "+sTableName+" where colQuestOwnerId=? order by colTimestamp desc limit ?";
            c = mDatabase.rawQuery(sql, new String[]{id+"", limit+""});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                msg = dataToQaObject(c);
                msgList.add(msg);
                c.moveToNext();
            }
        }finally {
            if(c != null) {
                c.close();
            }
        }
        Collections.reverse(msgList);
        return msgList;
    }

    /**
     * Returns every row for the owner in ascending timestamp order with no limit.
     */
    public List<RtQaMsg> queryQaMsgsByOwnerId(long ownerId){
        Cursor c = null;
        List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
        if(isDbClose()){
            return msgList;
        }
        try{
            String sTableName = getQaTableName(mDatabase);
            String sql = "select * from "+sTableName+" where colQuestOwnerId=? order by colTimestamp";
            c = mDatabase.rawQuery(sql,new String[]{ownerId+""});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                RtQaMsg entity = dataToQaObject(c);
                msgList.add(entity);
                c.moveToNext();
            }
        }finally {
            if(c != null) {
                c.close();
            }
        }
        return msgList;
    }

    /**
     * Owner-filtered version of queryQaMsgsLimitPre: strictly older than timestamp, nearest limit
     * rows, reversed to oldest first.
     */
    public List<RtQaMsg> queryQaMsgsByOwnerIdLimitPre(long ownerId, int limit, long timestamp){
        List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
        if(isDbClose()){
            return msgList;
        }
        Cursor c = null;
        try{
            String sTableName = getQaTableName(mDatabase);
            String sql = "select * from "+sTableName+" where colQuestOwnerId=? and colTimestamp<? order by colTimestamp desc limit ?";
            c = mDatabase.rawQuery(sql,new String[]{ownerId+"",timestamp+"",limit+""});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                RtQaMsg entity = dataToQaObject(c);
                msgList.add(entity);
                c.moveToNext();
            }
        }finally {
            if(c != null) {
                c.close();
            }
        }
        Collections.reverse(msgList);
        return msgList;
    }

    /**
     * Owner-filtered version of queryQaMsgsLimitNext: strictly newer than timestamp, ascending, no
     * reverse.
     */
    public List<RtQaMsg> queryQaMsgsByOwnerIdLimitNext(long ownerId, int limit, long timestamp){
        Cursor c = null;
        List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
        if(isDbClose()){
            return msgList;
        }
        try{
            String sTableName = getQaTableName(mDatabase);
            String sql = "select * from "+sTableName+" where colQuestOwnerId=? and colTimestamp>? order by colTimestamp limit ?";
            c = mDatabase.rawQuery(sql,new String[]{ownerId+"",timestamp+"",limit+""});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                RtQaMsg entity = dataToQaObject(c);
                msgList.add(entity);
                c.moveToNext();
            }
        }finally {
            if(c != null) {
                c.close();
            }
        }
        return msgList;
    }

    /**
     * Deletes all rows but keeps the table, unlike dropQaTable.
     */
    public void removeAllQaMsgs(){
        if(isDbClose()){
            return ;
        }
        String tableName = getQaTableName(mDatabase);
        mDatabase.delete(tableName, null, null);
    }

    /**
     * Reads by column name rather than position, so it works with the select * queries regardless
     * of column order; the cursor must already be on a row.
     */
    private RtQaMsg dataToQaObject(Cursor c){
        RtQaMsg msg = new RtQaMsg();
        msg.setAnswer(c.getString(c.getColumnIndex("colAnswer")));
        msg.setAnswerId(c.getString(c.getColumnIndex("colAnswerId")));
        msg.setAnswerOwner(c.getString(c.getColumnIndex("colAnswerOwner")));
        msg.setAnswerTimestamp(c.getLong(c.getColumnIndex("colAnswerTimestamp")));
        msg.setQuestId(c.getString(c.getColumnIndex("colQId")));
        msg.setQuestion(c.getString(c.getColumnIndex("colQuestion")));
        msg.setQuestOwnerId(c.getLong(c.getColumnIndex("colQuestOwnerId")));
        msg.setQuestOwnerName(c.getString(c.getColumnIndex("colQuestOwnerName")));
        msg.setQuestTimgstamp(c.getLong(c.getColumnIndex("colQuestTimgstamp")));
        msg.setTimestamp(c.getLong(c.getColumnIndex("colTimestamp")));
        msg.setReadFlag(c.getInt(c.getColumnIndex("colReadFlag")));
        return msg;
    }
    
    /**
     * Sets colReadFlag from 1 to 0 for rows at or before time and returns how many rows changed,
     * or -1 when the database is closed.
     */
    public int updateRtQaMsgReadFlag(long time) {
        int nReturnValue = -1;
        if (isDbClose()) {
        	return nReturnValue;
        }
        String sTableName = getQaTableName(mDatabase);
        ContentValues cv = new ContentValues();
        cv.put("colReadFlag", 0);
        String sCondition = "colReadFlag=? and colTimestamp<=?";

        nReturnValue = mDatabase.update(sTableName, cv, sCondition, new String[] {"1", String.valueOf(time)});
        return nReturnValue;
    }
    
    /**
     * Counts rows for one question id with colReadFlag 1 and colTimestamp at or before cancelTime;
     * returns -1 when closed and 0 when no cursor is obtained.
     */
    public int queryRtQaMsgNewsByUUId(String UUID, boolean bSelf, long cancelTime) {
		int nReturnValue = -1;
		if (isDbClose()) {
			return nReturnValue;
		}

		Cursor cursor = null;
        String sTableName = getQaTableName(mDatabase);
        String sCondition;
		// With bSelf the row must also have a non-empty colAnswer; a NULL answer fails the <> test
		// as well, because NULL compared with '' is not true.
		if(bSelf) {
			sCondition = "colQId=? and colAnswer<>? and colTimestamp<=? and colReadFlag=?";
			String sql = "select * from "+sTableName+" where " + sCondition;
			cursor = mDatabase.rawQuery(sql, new String[]{UUID, "", cancelTime + "", "1"});
		} else {
			sCondition = "colQId=? and colTimestamp<=? and colReadFlag=?";
			String sql = "select * from "+sTableName+" where " + sCondition;
			cursor = mDatabase.rawQuery(sql, new String[]{UUID, cancelTime + "", "1"});
		}
		   
	    if (cursor != null){
	    	nReturnValue = cursor.getCount();
	    	cursor.close();
	    } else {
	    	nReturnValue = 0;
	    }
		return nReturnValue;
	}

    /**
     * Uses the same id, answer and time conditions as queryRtQaMsgNewsByUUId but ignores
     * colReadFlag, and returns the number of deleted rows or -1 when closed.
     */
    public int removeRtQaMsgByUUID(String UUID, boolean bSelf, long cancelTime) {
        int nReturnValue = -1;
        if (isDbClose()) {
            return nReturnValue;
        }
        String tableName = getQaTableName(mDatabase);
        String sCondition;
        nReturnValue = 0;
        if (bSelf) {
            sCondition = "colQId=? and colAnswer<>? and colTimestamp<=?";
            nReturnValue = mDatabase.delete(tableName, sCondition, new String[]{UUID, "", cancelTime + ""});
        } else {
            sCondition = "colQId=? and colTimestamp<=?";
            nReturnValue = mDatabase.delete(tableName, sCondition, new String[]{UUID, cancelTime + ""});
        }
        return nReturnValue;
    }

    /**
     * Removes the table itself; the next public call recreates it empty through getQaTableName.
     */
    public void dropQaTable(){
        if(isDbClose()){
            return ;
        }
        mDatabase.execSQL("DROP TABLE IF EXISTS table_player_qa");
    }
    
    /**
     * Marks the manager closed only when an open connection was actually closed; a null or already
     * closed database leaves the flag as it is.
     */
    public void closeDb() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            isClosed = true;
        }

    }
}
