/*
 * Signs a message as the uppercase MD5 of the message's MD5 followed by the MD5 of a fixed salt.
 */
package com.sh.southstation.ticket.util;

public class SignUtil {
    public static String sign(String origMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append(MD5Util.md5(origMsg));
        sb.append(MD5Util.md5("SIGN_SALT_PLACEHOLDER"));
        return MD5Util.md5(sb.toString()).toUpperCase();
    }
}
