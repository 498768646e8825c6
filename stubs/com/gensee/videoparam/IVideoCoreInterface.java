// Stand-in for the streaming SDK's video engine entry that takes the student's captured frames.
package com.gensee.videoparam;

public interface IVideoCoreInterface {
    void sendVideoData(byte[] data, VideoParam param);

    void saveCameraId(int cameraId);
}
