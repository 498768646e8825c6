// Stand-in for the streaming SDK's receiver of hardware-encoded frames.
package com.gensee.videoparam;

public interface OnVideoHardEncodeDataCallback {
    void onHardEncodeData(byte[] data, int width, int height, long timestamp);
}
