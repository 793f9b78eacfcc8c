/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters.
 */
package com.miritix.headline.util;

import java.security.MessageDigest;

public final class Md5Util {

    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed as its
            // bytes in that charset.
            byte[] buf = md.digest(string.getBytes());

            StringBuffer output = new StringBuffer();
            for (int offset = 0; offset < buf.length; offset++) {
                int i = buf[offset] & 0xff;
                // Values below 0x10 get a leading zero so each byte becomes exactly two
                // characters.
                if (i < 0x10)
                    output.append("0");
                output.append(Integer.toHexString(i));
            }
            return output.toString();
        } catch (Exception e) {
            // Any failure is rethrown wrapped in an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
