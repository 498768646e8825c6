package com.gensee.view.beauty;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric reports OpenGL ES version 0 (an empty ConfigurationInfo), so GSVideoProcess's check
 * would reject the local video view of every live screen. A device reports its version: here 2.0,
 * unless a test set a configuration with one. Registered for all tests by robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowGlActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo info = super.getDeviceConfigurationInfo();
        if (info.reqGlEsVersion == 0) {
            info.reqGlEsVersion = 0x20000;
        }
        return info;
    }
}
