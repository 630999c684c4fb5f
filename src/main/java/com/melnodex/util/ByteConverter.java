/*
 * Turns data into byte arrays: one method packs a slice of a short array into little-endian bytes,
 * and the other reads a whole file into memory.
 */
package com.melnodex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class ByteConverter {

    //Encode 16-bit short[] as 8-bit byte[]
    public static byte[] shortsToBytes(short[] sdata, int soffsinsdata, int length) {
        byte[] bdata = new byte[length * 2];
        ByteBuffer bb = ByteBuffer.wrap(bdata);
        // Little-endian order puts the low byte first, so the short 0x0102 becomes the bytes 02
        // 01. The short view writes straight into bdata.
        ShortBuffer sb = bb.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // Throws IndexOutOfBoundsException when soffsinsdata plus length runs past the end of
        // sdata.
        sb.put(sdata, soffsinsdata, length);
        return bdata;
    }

    /**
     * Returns null for a null file, or when opening or reading fails.
     */
    public static byte[] readFileBytes(File file) {
        if (file == null)
            return null;
        byte[] buf = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            byte buffer[] = new byte[1000];
            int bytesAmount;
            while ((bytesAmount = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesAmount);
            }
            baos.close();
            buf = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf;
    }
}
