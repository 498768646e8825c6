package com.gensee.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context the player databases are opened through; they stay at the default database path,
 * so the activities' deleteDatabase calls reach the same files.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }
}
