package com.melnodex.search;

import com.melnodex.modules.Module;

import java.util.ArrayList;

public interface HotWordProvider extends Module {
    ArrayList<HotWord> getHotWords();
}
