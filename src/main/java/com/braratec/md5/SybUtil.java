/*
 * Hex-encodes an MD5 digest into 32 lower-case characters.
 */
package com.braratec.md5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SybUtil {

    /**
     * MD5 digest of the bytes as lower-case hex.
     */
    public static String md5(byte[] b) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(b);
        StringBuilder hex = new StringBuilder();
        for (byte d : digest) {
            // The & 0xff turns a byte into 0–255, so -1 prints as ff and 15 as 0f, always two
            // digits.
            hex.append(String.format("%02x", d & 0xff));
        }
        return hex.toString();
    }
}
