/*
 * Encodes and decodes standard Base64 through android.util.Base64 with NO_WRAP, so encoded output
 * has no line breaks.
 */
package com.gensee.utils;

/**
 * Standard Base64 (no line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
    }
}
