// Stand-in for the streaming SDK's live player and its room server (no media). Rooms come from a
// small data file (system property gs.live.rooms, default stubs/live_rooms.txt); what the user does
// is answered the way the room would, and the teacher's side is the public methods further down.
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.media.IVideoIndication;
import com.gensee.routine.UserInfo;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.ILocalVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Player {
    public static final int JOIN_OK = 6;
    public static final int JOIN_NO_ROOM = 3;
    public static final int JOIN_NO_ACCESS = 12;

    private OnPlayListener listener;
    private OnQaListener qaListener;
    private OnVoteListener voteListener;
    private OnChatListener chatListener;
    private String[] room;
    private List<String> features = new ArrayList<String>();
    private UserInfo self;
    private boolean joined;
    private boolean released;
    private int status;
    private boolean videoOn;
    private boolean videoClosed;
    private boolean hd = true;
    private boolean audioMuted;
    private boolean handUp;
    private boolean micOpen;
    private boolean cameraOpen;
    private IVideoIndication videoView;
    private GSDocViewGx docView;
    private ILocalVideoView localView;
    private final VideoEngine videoEngine = new VideoEngine();
    private Reward lastReward;
    private int qaSeq;
    private String curIdc = "";
    private final Handler media = new Handler(Looper.getMainLooper());
    /** While joined, audio (and video while the teacher sends it) keeps arriving, once a second. */
    private final Runnable mediaTick = new Runnable() {
        @Override
        public void run() {
            if (!joined || listener == null) {
                return;
            }
            if (!audioMuted) {
                listener.onReceiveAudio();
            }
            if (videoOn && !videoClosed) {
                listener.onReceiveVideo();
            }
            media.postDelayed(this, 1000);
        }
    };
    private final Map<String, VotePlayerGroup> votes = new HashMap<String, VotePlayerGroup>();
    private final List<VotePlayerGroup> submitted = new ArrayList<VotePlayerGroup>();

    // ------------------------------------------------------------------ the user's side

    /** Looks the room up by domain and number; a known room with the right password joins. */
    public void join(Context context, InitParam param, OnPlayListener listener) {
        this.listener = listener;
        released = false;
        room = param == null ? null : findRoom(param.getDomain(), param.getNumber());
        if (room == null) {
            listener.onJoin(JOIN_NO_ROOM);
            return;
        }
        String pwd = param.getJoinPwd() == null ? "" : param.getJoinPwd();
        if (!room[2].equals(pwd)) {
            listener.onJoin(JOIN_NO_ACCESS);
            return;
        }
        features = Arrays.asList(room[4].split(","));
        String name = param.getNickName() == null || param.getNickName().isEmpty() ? "学生" : param.getNickName();
        long id = param.getUserId() > 0 ? param.getUserId() : 1000000L + Math.abs(name.hashCode() % 1000000);
        self = new UserInfo(id, name, 0);
        joined = true;
        status = Integer.parseInt(room[5].trim());
        listener.onJoin(JOIN_OK);
        listener.onSubject(room[3]);
        listener.onLiveStatus(status);
        listener.onReceiveAudio();
        media.removeCallbacks(mediaTick);
        media.postDelayed(mediaTick, 1000);
    }

    public void leave() {
        joined = false;
        media.removeCallbacks(mediaTick);
        handUp = false;
        micOpen = false;
        cameraOpen = false;
        closeLocalView();
    }

    public void release(Context context) {
        released = true;
        media.removeCallbacks(mediaTick);
        closeLocalView();
        localView = null;
        listener = null;
        qaListener = null;
        voteListener = null;
        chatListener = null;
    }

    public void audioSet(boolean mute) {
        audioMuted = mute;
    }

    public void setGSVideoView(IVideoIndication view) {
        videoView = view;
    }

    public void setGSDocViewGx(GSDocViewGx view) {
        docView = view;
    }

    public void setLocalVideoView(ILocalVideoView view) {
        localView = view;
    }

    public void setOnQaListener(OnQaListener l) {
        qaListener = l;
    }

    public void setOnVoteListener(OnVoteListener l) {
        voteListener = l;
    }

    public void setOnChatListener(OnChatListener l) {
        chatListener = l;
    }

    public UserInfo getSelf() {
        return self;
    }

    public boolean hasFeature(String name) {
        return features.contains(name);
    }

    /** The room's network lines, "id:name" each (the data file's seventh field). */
    public List<String> getIdcs() {
        List<String> list = new ArrayList<String>();
        if (room != null && room.length > 6 && !room[6].trim().isEmpty()) {
            list.addAll(Arrays.asList(room[6].trim().split(",")));
        }
        return list;
    }

    public void setIdc(String id) {
        curIdc = id;
    }

    public String getCurIdc() {
        return curIdc;
    }

    public void handUp(boolean up) {
        if (!joined) {
            return;
        }
        handUp = up;
        listener.onHandup(up);
    }

    public void setVideoClosed(boolean close) {
        videoClosed = close;
        if (!close && videoOn && listener != null) {
            listener.onReceiveVideo();
        }
    }

    public void switchQuality(boolean isHD) {
        hd = isHD;
    }

    public void openMic(boolean open) {
        if (!joined || open == micOpen) {
            return;
        }
        micOpen = open;
        if (open) {
            listener.onMicOpen();
        } else {
            listener.onMicClose();
        }
    }

    public void openCamera(boolean open) {
        if (!joined || open == cameraOpen) {
            return;
        }
        cameraOpen = open;
        if (open) {
            if (localView != null) {
                localView.open(null, videoEngine);
            }
            listener.onCameraOpen();
        } else {
            closeLocalView();
            listener.onCameraClose();
        }
    }

    /** The room relays a public message back to every listener, the sender included. */
    public void chatWithPublic(String text, String rich) {
        if (joined && chatListener != null) {
            chatListener.onPublicMsg(self.getId(), self.getName(), self.getRole(), text, rich, System.currentTimeMillis());
        }
    }

    /** A question comes back through onQa with the room's id and time (seconds). */
    public String question(String text) {
        if (!joined) {
            return null;
        }
        String qId = "q" + (++qaSeq);
        if (qaListener != null) {
            qaListener.onQa(qId, text, self.getName(), "", "", "", now(), 0, self.getId(), false);
        }
        return qId;
    }

    /** Records the choices of a published vote or card; the next result counts them. */
    public void voteSubmit(VotePlayerGroup group) {
        if (!joined || group == null) {
            return;
        }
        submitted.add(group);
        VotePlayerGroup kept = votes.get(group.getM_strId());
        if (kept != null) {
            for (int i = 0; i < kept.getM_questions().size() && i < group.getM_questions().size(); i++) {
                VotePlayerQuestion q = kept.getM_questions().get(i);
                VotePlayerQuestion mine = group.getM_questions().get(i);
                q.setTotal(q.getTotal() + 1);
                for (int j = 0; j < q.getM_answers().size() && j < mine.getM_answers().size(); j++) {
                    if (mine.getM_answers().get(j).isM_bChoose()) {
                        q.getM_answers().get(j).setTotal(q.getM_answers().get(j).getTotal() + 1);
                    }
                }
            }
        }
        if (voteListener != null) {
            voteListener.onVoteSubmitRet(0);
        }
    }

    /** The room answers a tip with its order (amount in fen and comment). */
    public void reward(Reward reward) {
        lastReward = reward;
        if (listener != null) {
            listener.onPayInfo(reward == null || reward.getMoney() <= 0 ? null
                    : new PayInfo("amount=" + reward.getMoney() + "&comment=" + reward.getComment()
                    + "&desc=" + reward.getDesc() + "&paytype=" + reward.getPayType().getValue()));
        }
    }

    // ------------------------------------------------------------------ the teacher's side

    public void setClassStatus(int newStatus) {
        status = newStatus;
        if (joined) {
            listener.onLiveStatus(newStatus);
        }
    }

    public void startVideo() {
        videoOn = true;
        if (joined) {
            listener.onVideoBegin();
            if (!videoClosed) {
                listener.onReceiveVideo();
            }
        }
    }

    public void stopVideo() {
        videoOn = false;
        if (joined) {
            listener.onVideoEnd();
        }
    }

    public void showDocPage(int docId, int width, int height) {
        if (joined) {
            listener.onDocSwitch(1, "doc" + docId);
            listener.onDocPageSize(docId, width, height);
        }
    }

    public void closeDoc() {
        if (joined) {
            listener.onDocSwitch(0, "");
        }
    }

    public void inviteMic(boolean open) {
        if (joined) {
            listener.onMicInvite(open);
        }
    }

    /** Withdrawing the invitation also closes a camera the student opened, as the room service does. */
    public void inviteCamera(boolean open) {
        if (joined) {
            listener.onCameraInvite(open);
            if (!open) {
                openCamera(false);
            }
        }
    }

    public void otherChat(long userId, String name, int role, String text, String rich) {
        if (joined && chatListener != null) {
            chatListener.onPublicMsg(userId, name, role, text, rich, System.currentTimeMillis());
        }
    }

    public void sysMsg(String text) {
        if (joined && chatListener != null) {
            chatListener.onSysMsg(text, System.currentTimeMillis());
        }
    }

    public void answerQa(String qId, String question, long ownerId, String ownerName, String answer, String answerOwner) {
        if (joined && qaListener != null) {
            qaListener.onQa(qId, question, ownerName, "a" + qId, answer, answerOwner, now(), now(), ownerId, false);
        }
    }

    public void cancelQa(String qId, long ownerId) {
        if (joined && qaListener != null) {
            qaListener.onQa(qId, "", "", "", "", "", 0, 0, ownerId, true);
        }
    }

    public void qaMute(boolean mute) {
        if (joined && qaListener != null) {
            qaListener.onQaMute(mute);
        }
    }

    public void roomMute(boolean mute) {
        if (joined && qaListener != null) {
            qaListener.onRoomMute(mute);
        }
    }

    /** Publishes a vote ("publish") or a card ("publish_card"); the room keeps it for counting. */
    public void publishVote(VotePlayerGroup group) {
        votes.put(group.getM_strId(), group);
        if (joined && voteListener != null) {
            voteListener.onVotePublish(copy(group, group.getVoteType()));
        }
    }

    /** Publishes the counted result of a published vote or card. */
    public void publishVoteResult(String groupId) {
        VotePlayerGroup kept = votes.get(groupId);
        if (kept == null || !joined || voteListener == null) {
            return;
        }
        String type = "publish_card".equals(kept.getVoteType()) ? "publish_cardresult" : "publish_result";
        voteListener.onVotePublishResult(copy(kept, type));
    }

    /** Another user's tip, as the room announces it. */
    public void tip(String name, long totalFen) {
        if (joined) {
            listener.onRewardResult(new RewardResult("tip", name, totalFen));
        }
    }

    // ------------------------------------------------------------------ what the room saw

    public boolean isJoined() {
        return joined;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isHandUp() {
        return handUp;
    }

    public boolean isMicOpen() {
        return micOpen;
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    public boolean isVideoClosed() {
        return videoClosed;
    }

    public boolean isHD() {
        return hd;
    }

    public IVideoIndication getVideoView() {
        return videoView;
    }

    public GSDocViewGx getDocView() {
        return docView;
    }

    public Reward getLastReward() {
        return lastReward;
    }

    public List<VotePlayerGroup> getSubmitted() {
        return submitted;
    }

    public VideoEngine getVideoEngine() {
        return videoEngine;
    }

    /** The room's video engine: counts the student's frames and keeps the last one's description. */
    public static class VideoEngine implements IVideoCoreInterface {
        private volatile int frames;
        private volatile VideoParam lastParam;
        private volatile int cameraId = -1;

        @Override
        public synchronized void sendVideoData(byte[] data, VideoParam param) {
            frames++;
            lastParam = param;
        }

        @Override
        public void saveCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public int getFrames() {
            return frames;
        }

        public VideoParam getLastParam() {
            return lastParam;
        }

        public int getCameraId() {
            return cameraId;
        }
    }

    // ------------------------------------------------------------------ helpers

    private void closeLocalView() {
        if (localView != null) {
            localView.close();
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static VotePlayerGroup copy(VotePlayerGroup g, String type) {
        VotePlayerGroup c = new VotePlayerGroup(g.getM_strId(), g.getM_strText(), type);
        for (VotePlayerQuestion q : g.getM_questions()) {
            VotePlayerQuestion cq = new VotePlayerQuestion(q.getM_strId(), q.getM_strText(), q.getM_strType());
            cq.setTotal(q.getTotal());
            for (VotePlayerAnswer a : q.getM_answers()) {
                VotePlayerAnswer ca = new VotePlayerAnswer(a.getM_strId(), a.getM_strText(), a.isM_bCorrect());
                ca.setTotal(a.getTotal());
                cq.getM_answers().add(ca);
            }
            c.getM_questions().add(cq);
        }
        return c;
    }

    /** A line: domain|number|join password|subject|features|class status|lines; # starts a comment. */
    private static String[] findRoom(String domain, String number) {
        File f = new File(System.getProperty("gs.live.rooms", "stubs/live_rooms.txt"));
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split("\\|", -1);
                if (p.length >= 6 && p[0].equalsIgnoreCase(domain == null ? "" : domain.trim())
                        && p[1].equals(number == null ? "" : number.trim())) {
                    return p;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
