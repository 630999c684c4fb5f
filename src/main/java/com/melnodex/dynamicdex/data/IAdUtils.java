/*
 * Contract for an ad helper: load resolves its classes, and isEmpty reports whether they are
 * absent.
 */
package com.melnodex.dynamicdex.data;

public interface IAdUtils {
    boolean isEmpty();

    void load(String jarFile, ClassLoader classLoader);
}
