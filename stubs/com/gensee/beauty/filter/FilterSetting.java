// Stand-in for the streaming SDK's beauty filter settings: keeps the beauty switch and the logo, applies no GPU filter.
package com.gensee.beauty.filter;

import android.graphics.Bitmap;

import com.gensee.beauty.GPUImageRenderer;

public class FilterSetting {
    private GPUImageRenderer renderer;
    private boolean beauty;
    private Bitmap logo;
    private int logoTop;
    private int logoRight;
    private int viewWidth;
    private int viewHeight;

    public FilterSetting getFilter() {
        return this;
    }

    public void setRenderer(GPUImageRenderer renderer) {
        this.renderer = renderer;
    }

    public void setVideoDataPng(Bitmap background) {
        setVideoDataPng(background, 0, 0);
    }

    public void setVideoDataPng(Bitmap background, int marginTop, int marginRight) {
        logo = background;
        logoTop = marginTop;
        logoRight = marginRight;
    }

    public void resolveVideoDataPng(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void switchBeauty(boolean open) {
        beauty = open;
    }

    public void release() {
        logo = null;
        renderer = null;
    }
}
