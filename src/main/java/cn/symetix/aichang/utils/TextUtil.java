/*
 * Holds a list of characters and a helper that round-trips a string through UTF-8 bytes.
 */
package cn.symetix.aichang.utils;

import java.io.UnsupportedEncodingException;

public class TextUtil {

    public static String editAbleString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789~!@#%\'&*?()-_:;/<>+=÷^\'[]\\|\"$￥{},.";

    /**
     * 保证获取的输入的字符都是UTF-8
     */
    public static String getUTF8String(String input) {
        String endString = "";
        try {
            // Encoding then decoding returns an equal string for well-formed input, while unpaired
            // surrogates become '?'; a null input throws here.
            byte[] utf8Bytes = input.getBytes("UTF-8");
            endString = new String(utf8Bytes,"UTF-8");
            return endString;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return endString;
    }
}
