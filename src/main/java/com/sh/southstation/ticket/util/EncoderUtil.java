/*
 * Percent-encodes and decodes text in UTF-8 form-encoding style, where a space becomes + and back
 * again; input that StringUtils.isNull accepts yields an empty string.
 */
package com.sh.southstation.ticket.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class EncoderUtil {

    public static String encode(String chinese) {
        if (StringUtils.isNull(chinese)) {
            chinese = "";
        } else {
            try {
                // If encoding fails, the error is logged and the input is returned unchanged.
                chinese = URLEncoder.encode(chinese, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogDebugger.exception(e.getMessage());
            }
        }
        return chinese;
    }

    public static String decode(String chinese) {
        if (StringUtils.isNull(chinese)) {
            chinese = "";
        } else {
            try {
                chinese = URLDecoder.decode(chinese, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogDebugger.exception(e.getMessage());
            }
        }
        return chinese;
    }
}
