package com.gensee.widget;

import android.content.Context;

import com.tencent.smtt.sdk.TbsDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The X5 SDK's core download check asks Tencent's server from a thread of its own, which this host
 * cannot reach; its settings commit from that thread can outlive a test and block the next one.
 * Here the check answers at once that no core is to be downloaded, as the failed request ends.
 * Registered for all tests by robolectric.properties.
 */
@Implements(value = TbsDownloader.class, isInAndroidSdk = false)
public class ShadowTbsDownloader {

    @Implementation
    protected static boolean needDownload(Context context, boolean isFirst, boolean isQuery, boolean force,
                                          TbsDownloader.TbsDownloaderCallback callback) {
        if (callback != null) {
            callback.onNeedDownloadFinish(false, 0);
        }
        return false;
    }
}
