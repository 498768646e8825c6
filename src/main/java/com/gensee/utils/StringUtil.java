/*
 * String helpers: a blank check, UTF-8 URL encoding, and turning a server address into an http
 * URL.
 */
package com.gensee.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    public static boolean isEmpty(String s) {
        // Whitespace-only counts as empty: "  " gives true.
        return s == null || s.trim().length() == 0;
    }

    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so a space becomes "+".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * An alb server address as an http address: "host" or "http://host/" -> "http://host".
     */
    public static String getHttpAlbAddr(String alb) {
        if (isEmpty(alb)) {
            return "";
        }
        String addr = alb.trim();
        if (!addr.startsWith("http://") && !addr.startsWith("https://")) {
            addr = "http://" + addr;
        }
        while (addr.endsWith("/")) {
            addr = addr.substring(0, addr.length() - 1);
        }
        return addr;
    }
}
