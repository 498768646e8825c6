// Stand-in for the DanmakuFlameMaster library (not served): only the members the app calls.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    /** Returns a loader that reads the whole stream as UTF-8 text; null for an unknown tag. */
    public static ILoader create(String tag) {
        // Only "bili" gets a loader in this stub; the library also gives one for "acfun".
        if (!TAG_BILI.equalsIgnoreCase(tag)) {
            return null;
        }
        return new ILoader() {
            private String text;

            @Override
            public IDataSource<?> getDataSource() {
                final String data = text;
                return new IDataSource<String>() {
                    @Override
                    public String data() {
                        return data;
                    }
                };
            }

            @Override
            public void load(InputStream in) throws IllegalDataException {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    text = out.toString("UTF-8");
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }
        };
    }
}
