/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or null on any exception, such
 * as an unknown charset or a null origin.
 */
package com.velbevan.pinshe.util;

import java.security.MessageDigest;

/**
 * MD5 as 32 lowercase hex digits.
 */
public class Md5Util {

    public static String MD5Encode(String origin, String charsetname) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset falls back to the platform default.
            byte[] bytes = (charsetname == null || charsetname.isEmpty())
                    ? origin.getBytes() : origin.getBytes(charsetname);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(bytes)) {
                // Masking with 0xff keeps negative bytes positive, so each byte gives exactly two
                // hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
