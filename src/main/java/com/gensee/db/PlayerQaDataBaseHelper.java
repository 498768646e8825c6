/*
 * Opens or creates GsPlayerQa.db at schema version 1 and, on first creation, builds the single
 * table that stores each question with its answer and read flag.
 */
package com.gensee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens GsPlayerQa.db with the table PlayerQaDataBaseManager queries.
 */
public class PlayerQaDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "GsPlayerQa.db";
    private static final int DB_VERSION = 1;

    public PlayerQaDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; a table already on disk is never
        // altered here, so a column change needs a higher DB_VERSION.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_player_qa (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "colTimestamp INTEGER,colQId TEXT,colQuestTimgstamp INTEGER,colQuestOwnerName TEXT,"
                + "colQuestOwnerId INTEGER,colQuestion TEXT,colAnswerOwner TEXT,colAnswerId TEXT,"
                + "colAnswerTimestamp INTEGER,colReadFlag INTEGER,colAnswer TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
