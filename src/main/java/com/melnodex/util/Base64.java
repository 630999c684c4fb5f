/*
 * Encodes bytes as standard Base64 with '=' padding, and can first XOR the input with a repeating
 * key. The static block fills ALPHABET (A–Z, a–z, 0–9, '+', '/') and a 128-entry reverse lookup
 * before either encoder runs. encodeString converts a string to bytes in the given charset and
 * hands them to encode.
 */
package com.melnodex.util;

/**
 * Base64，可选用密钥对数据先做异或
 */
public final class Base64 {
    private static char[] ALPHABET = new char[64];
    private static byte[] REVERSE_TABLE;

    /** 
     * 编码——用于二进制编码
     * @param dataToEncode 输入输出的字节流
     */
    public static char[] encode(byte[] dataToEncode, int iLength, String symmetricKey) {
        // The XOR is applied in place, so the caller's array is changed, and the key repeats
        // across the whole array, not only the first iLength bytes.
        if (symmetricKey != null && !symmetricKey.equals("")) {
            final byte[] keyBytes = symmetricKey.getBytes();
            for (int i = 0; i < dataToEncode.length; ) {
                for (int j = 0; j < keyBytes.length && i < dataToEncode.length; ++j, ++i) {
                    dataToEncode[i] ^= keyBytes[j];
                }
            }
        }

        // three bytes per iteration
        final int oDataLen = (iLength * 4 + 2) / 3; // output length without padding
        final char[] out = new char[((iLength + 2) / 3) * 4];
        for (int i = 0, index = 0; i < iLength; ) {
            final int i0 = dataToEncode[i++] & 0xff;
            final int i1 = i < iLength ? dataToEncode[i++] & 0xff : 0;
            final int i2 = i < iLength ? dataToEncode[i++] & 0xff : 0;

            // Split the 24 bits of i0, i1 and i2 into four 6-bit ALPHABET indices; bytes past
            // iLength read as 0.
            final int o0 = i0 >>> 2;
            final int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            final int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            final int o3 = i2 & 0x3F;

            out[index++] = ALPHABET[o0];
            out[index++] = ALPHABET[o1];
            out[index] = index < oDataLen ? ALPHABET[o2] : '=';
            ++index;
            out[index] = index < oDataLen ? ALPHABET[o3] : '=';
            ++index;
        }
        return out;
    }

    /** 编码——用于字符串编码
     *  @param inputString 要编码的字符串
     *  @param charset 编码方式,安卓标准，如GBK，EUC_CN
     *  @return 编码后的字符串
     */
    public static String encodeString(String inputString, String charset, String symmetricKey) {
        try {
            byte[] data = inputString.getBytes(charset);
            return new String(Base64.encode(data, data.length, symmetricKey));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unsupported charset name, yields an empty string instead of
            // an exception.
            return "";
        }
    }

    static {
        int i = 0;
        for (char ch = 'A'; ch <= 'Z'; ++ch) {
            ALPHABET[i++] = ch;
        }
        for (char ch = 'a'; ch <= 'z'; ++ch) {
            ALPHABET[i++] = ch;
        }
        for (char ch = '0'; ch <= '9'; ++ch) {
            ALPHABET[i++] = ch;
        }
        ALPHABET[i++] = '+';
        ALPHABET[i++] = '/';

        REVERSE_TABLE = new byte[128];
        for (i = 0; i < REVERSE_TABLE.length; i++) {
            REVERSE_TABLE[i] = -1;
        }

        for (i = 0; i < 64; ++i) {
            REVERSE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }
}
