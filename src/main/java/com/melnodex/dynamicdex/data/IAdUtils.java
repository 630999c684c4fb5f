package com.melnodex.dynamicdex.data;

public interface IAdUtils {
    boolean isEmpty();

    void load(String bDir, ClassLoader classLoader);
}
