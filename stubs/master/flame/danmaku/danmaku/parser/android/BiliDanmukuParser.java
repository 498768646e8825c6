// Stand-in for the DanmakuFlameMaster library (not served): only the members the app calls.
package master.flame.danmaku.danmaku.parser.android;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** Reads items written as <d p="seconds,type,size,color">text</d>. */
public class BiliDanmukuParser extends BaseDanmakuParser {
    /**
     * In this stub a regular expression finds the items, unlike the library's XML parser, so an
     * item whose text holds '<' or whose d tag has any other attribute is skipped.
     */
    private static final Pattern ITEM = Pattern.compile("<d p=\"([^\"]*)\">([^<]*)</d>");

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (data == null) {
            return result;
        }
        Matcher m = ITEM.matcher(data.toString());
        while (m.find()) {
            String[] p = m.group(1).split(",");
            try {
                BaseDanmaku item = new BaseDanmaku(p.length > 1 ? Integer.parseInt(p[1]) : BaseDanmaku.TYPE_SCROLL_RL);
                item.time = (long) (Float.parseFloat(p[0]) * 1000);
                item.textSize = p.length > 2 ? Float.parseFloat(p[2]) : 25;
                item.textColor = p.length > 3 ? (int) (0xff000000L | Long.parseLong(p[3])) : 0xffffffff;
                item.text = Html.fromHtml(m.group(2)).toString();
                result.addItem(item);
            } catch (NumberFormatException e) {
                // a malformed item is skipped
            }
        }
        return result;
    }
}
