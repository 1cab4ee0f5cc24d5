package com.renvivel.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class UrlDecoder {
    /**
     * Decodes a percent-encoded query value as UTF-8.
     */
    public static String decode(String value) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, "UTF-8");
    }

    private UrlDecoder() {} // no instance.
}
