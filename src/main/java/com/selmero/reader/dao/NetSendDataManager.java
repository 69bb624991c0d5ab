/*
 * Queues outgoing requests in net_send.db through a lazily created singleton helper, storing each
 * request's type code, its JSON body and the time it was queued.
 */
package com.selmero.reader.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmero.reader.global.rely.PluginRely;

/** Requests kept to be sent later (their type and JSON), in the app's SQLite database (net_send.db). */
public class NetSendDataManager extends SQLiteOpenHelper {
    private static NetSendDataManager instance;

    private NetSendDataManager() {
        super(PluginRely.getAppContext(), "net_send.db", null, 1);
    }

    public static synchronized NetSendDataManager getInstance() {
        if (instance == null) instance = new NetSendDataManager();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so ascending id order is insertion order.
        db.execSQL("CREATE TABLE net_data (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, json TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized on the helper; the row id that insert returns (-1 on failure) is not kept.
     */
    public synchronized void insertNetData(int type, String json) {
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("json", json);
        // Device clock, in milliseconds.
        v.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("net_data", null, v);
    }
}
