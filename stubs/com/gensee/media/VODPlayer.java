// Stand-in for the streaming SDK's recording player (no media): plays the recording VodSite found,
// its position advancing on the main looper with time x speed, reporting the pages and chat it
// passes, and stopping at the end. It can play again after release().
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.PageInfo;
import com.gensee.entity.VodObject;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodMr;

import java.util.ArrayList;
import java.util.List;

public class VODPlayer extends GSOLPlayer {
    static final int TICK_MS = 1000;
    /** The recording could not be opened. */
    static final int ERR_INIT = 7;
    private static final int PAGE_WIDTH = 1024;
    private static final int PAGE_HEIGHT = 768;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnOLPlayListener listener;
    private VodObject vod;
    private GSVideoView videoView;
    private GSDocViewGx docView;
    private PlaySpeed speed = PlaySpeed.SPEED_NORMAL;
    private boolean playing;
    private int position;
    /** Chat up to here has been reported. */
    private int chatPosition;
    private int pageTimeStamp;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || vod == null) {
                return;
            }
            position = Math.min(vod.getDuration(), position + Math.round(TICK_MS * speed.getRate()));
            report();
            if (position >= vod.getDuration()) {
                playing = false;
                if (listener != null) {
                    listener.onPlayStop();
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        this.docView = docView;
    }

    public void play(String vodId, final OnOLPlayListener l, String s, boolean b) {
        handler.removeCallbacks(tick);
        listener = l;
        vod = VodMr.getIns().getVodObjById(vodId);
        position = 0;
        chatPosition = -1;
        pageTimeStamp = -1;
        playing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != l || l == null) {
                    return;
                }
                if (vod == null) {
                    l.onError(ERR_INIT);
                    return;
                }
                playing = true;
                l.onInit(0, vod.isHasVideo(), vod.getDuration(), vod.getDocs());
                if (listener != l || vod == null) {
                    return;
                }
                if (vod.isHasVideo()) {
                    l.onVideoStart();
                }
                report();
                if (playing) {
                    handler.postDelayed(tick, TICK_MS);
                }
            }
        });
    }

    public void setSpeed(PlaySpeed speed, Object callback) {
        if (speed != null) {
            this.speed = speed;
        }
    }

    public void pause() {
        if (playing && vod != null) {
            playing = false;
            handler.removeCallbacks(tick);
            if (listener != null) {
                listener.onPlayPause();
            }
        }
    }

    public void resume() {
        if (!playing && vod != null && position < vod.getDuration()) {
            playing = true;
            if (listener != null) {
                listener.onPlayResume();
            }
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /** Stops without a callback; the caller knows it stopped. */
    public void stop() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void seekTo(int ms) {
        if (vod == null) {
            return;
        }
        position = Math.max(0, Math.min(ms, vod.getDuration()));
        // back: what was shown stays shown; forward: the chat passed over is reported
        if (position < chatPosition) {
            chatPosition = position;
        }
        if (listener != null) {
            listener.onSeek(position);
        }
        report();
    }

    public void release() {
        stop();
        listener = null;
        vod = null;
    }

    private void report() {
        OnOLPlayListener l = listener;
        if (l == null || vod == null) {
            return;
        }
        l.onPosition(position);
        PageInfo page = null;
        for (DocInfo doc : vod.getDocs()) {
            for (PageInfo p : doc.getPages()) {
                if (p.getTimeStamp() <= position && (page == null || p.getTimeStamp() > page.getTimeStamp())) {
                    page = p;
                }
            }
        }
        if (page != null && page.getTimeStamp() != pageTimeStamp) {
            pageTimeStamp = page.getTimeStamp();
            if (docView != null) {
                docView.showPage(page.getTitle());
            }
            l.onPageSize(pageTimeStamp, PAGE_WIDTH, PAGE_HEIGHT);
        }
        List<ChatMsg> chats = new ArrayList<ChatMsg>();
        for (ChatMsg msg : vod.getChats()) {
            if (msg.getTimeStamp() > chatPosition && msg.getTimeStamp() <= position) {
                chats.add(msg);
            }
        }
        chatPosition = position;
        if (!chats.isEmpty()) {
            l.onChat(chats);
        }
    }
}
