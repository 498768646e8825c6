// Stand-in for the streaming SDK's playback speeds; getValue() is the ordinal.
package com.gensee.media;

public enum PlaySpeed {
    SPEED_NORMAL(1.0f), SPEED_150(1.5f), SPEED_200(2.0f);

    private final float rate;

    PlaySpeed(float rate) {
        this.rate = rate;
    }

    public int getValue() {
        return ordinal();
    }

    float getRate() {
        return rate;
    }
}
