/*
 * Closes an input stream quietly: null is skipped and an IOException is printed rather than
 * thrown.
 */
package com.gensee.chat.gif;

import java.io.IOException;
import java.io.InputStream;

public class GifHelper {

    public static void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
