package com.melnodex.search;

import java.util.ArrayList;

public class HotWordRepository implements HotWordProvider {

    private HotWordManager manager;

    @Override
    public void init() {
        manager = new HotWordManager();
        manager.refresh();
    }

    @Override
    public void release() {

    }

    @Override
    public ArrayList<HotWord> getHotWords() {
        return manager.isLoaded() ? manager.getHotWords() : null;
    }


}
