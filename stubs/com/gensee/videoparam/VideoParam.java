// Stand-in for the streaming SDK's video frame description (size, bits, format, rotation).
package com.gensee.videoparam;

public class VideoParam {
    public int width;
    public int height;
    public int bitCount = 12;
    public int fmt;
    public int rotate;

    @Override
    public String toString() {
        return " VideoParam [width=" + width + ", height=" + height + ", bitCount=" + bitCount + ", fmt=" + fmt
                + ", rotate=" + rotate + "]";
    }
}
