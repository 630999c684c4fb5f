/*
 * Computes MD5 digests and renders them as hex text in two ways. md5Hex turns raw bytes into 32
 * lowercase characters through a lookup table. md5String hashes a string's platform-default bytes
 * and returns uppercase hex through byteToHex. Both return null if the digest cannot be created.
 */
package com.melnodex.util.chinatelecom;

import java.security.MessageDigest;

public class Md5Utils {
    private static String byteToHex(byte b) {
        int i = b;
        if (i < 0) {
            // Masking maps a negative byte into 0–255, e.g. -1 becomes 255, which renders as "FF".
            // Non-negative bytes pass unchanged.
            i &= 255;
        }
        return (Integer.toHexString(i / 16) + Integer.toHexString(i % 16)).toUpperCase();
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bytes) {
            stringBuffer.append(byteToHex(b));
        }
        return stringBuffer.toString();
    }

    public static String md5Hex(byte[] bytes) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            int i = 0;
            char[] result = new char[32];
            int index = 0;
            while (index < 16) {
                // The byte is sign-extended, so the & 15 masks are needed. For -1, (0xFFFFFFFF >>>
                // 4) & 15 is 15, giving 'f', and the low nibble also gives 'f'. Each byte writes
                // two chars, so i advances by two.
                int value = digest[index];
                int next = i + 1;
                result[i] = hexDigits[(value >>> 4) & 15];
                i = next + 1;
                result[next] = hexDigits[value & 15];
                index++;
            }
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String md5String(String str) {
        try {
            // getBytes uses the platform default charset, so the hash of non-ASCII text can differ
            // between devices.
            return bytesToHex(MessageDigest.getInstance("MD5").digest(str.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
