package com.melnodex.search;

public class HotWord {
    public String text;
    public int newCount;    // value of "new" key
    public int trend;       // value of "trend" key
}
