/*
 * Prepares a live screen by keeping the display awake and recreating the on-disk chat and Q&A
 * stores, which it then hands to the MsgQueue and QaMsgQueue singletons. On request it registers
 * receivers for connectivity and phone-state broadcasts, and it removes them on destroy. On
 * destroy it also releases the inherited chatImpl. Subclasses must call onCreate before anything
 * reads from the two queues, and must assign mDanmaku before they add danmaku listeners.
 */
package com.gensee.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.receiver.PhoneStateReceiver;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.view.Danmaku;
import com.gensee.utils.GenseeLog;

public class BaseLiveActivity extends BaseActivity {
    protected Danmaku mDanmaku;
    private PhoneStateReceiver phoneStateReceiver;
    private ConnectionReceiver connectionReceiver;

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The old databases are deleted before the new managers are built, so each creation starts
        // with empty chat and Q&A stores. A failed delete is only logged and does not stop
        // creation.
        try {
            deleteDatabase("GsPlayerChat.db");
            deleteDatabase("GsPlayerQa.db");
        } catch (Throwable e) {
            GenseeLog.i("try catch removeCache deleteDataBase "
                    + (e != null ? e.getMessage() : ""));
        }
        PlayerChatDataBaseManager msgDbHelper = new PlayerChatDataBaseManager(getApplicationContext());
        MsgQueue.getIns().initMsgDbHelper(msgDbHelper);

        PlayerQaDataBaseManager playerQaDataBaseManager = new PlayerQaDataBaseManager(this.getApplicationContext());
        QaMsgQueue.getIns().initMsgDbHelper(playerQaDataBaseManager);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        // chatImpl is inherited and stays null unless a subclass assigns it, so release is skipped
        // in that case.
        if (chatImpl != null) {
            chatImpl.release();
        }
    }



    protected void registerAppReceiver() {
        // The null checks make repeated calls register each receiver once. unRegisterReceiver sets
        // the fields back to null, which allows a later registration.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(connectionReceiver, intentFilter);
        }

        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            registerReceiver(phoneStateReceiver, intentFilter);
        }
    }

    protected void unRegisterReceiver() {
        if (null != connectionReceiver) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        if (null != phoneStateReceiver) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    /**
     * mDanmaku must already be assigned by a subclass before this is called.
     */
    public void addDanmakuShowListener(Danmaku.OnShowDanmakuListener onShowDanmakuListener) {
        mDanmaku.addOnShowDanmakuListener(onShowDanmakuListener);
    }

}
