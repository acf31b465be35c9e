package com.ralritor.html;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes file paths for use in file URLs.
 */
public class URLUTF8Encoder {
    /**
     * Encodes the path as UTF-8, escaping every byte outside the unreserved URL characters,
     * but keeping the '/' separators.
     */
    public static String partialEncode(String path) {
        StringBuffer result = new StringBuffer();
        byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "/-_.~".indexOf(b) >= 0)
                result.append((char) b);
            else
                result.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
        }
        return result.toString();
    }
}
