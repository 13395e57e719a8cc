/*
 * Produces the lowercase hex form of the text's MD5 digest, two hex digits per digest byte, so the
 * 16-byte digest always gives a 32-character string.
 */
package com.valreren.app.utils.algorithm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * Lowercase hexadecimal MD5 digest of the UTF-8 bytes of the text.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff gives the unsigned value 0 to 255, so a byte of -1 prints as
                // ff rather than as a negative number.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
