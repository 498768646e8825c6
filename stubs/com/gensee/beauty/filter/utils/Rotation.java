// Stand-in for the streaming SDK's beauty filter rotation values.
package com.gensee.beauty.filter.utils;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
