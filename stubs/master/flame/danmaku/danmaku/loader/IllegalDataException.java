// Stand-in for the DanmakuFlameMaster library (not served): only the members the app calls.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
