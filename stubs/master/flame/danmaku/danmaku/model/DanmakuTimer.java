// Stand-in for the DanmakuFlameMaster library (not served): only the members the app calls.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
