package com.melnodex.dynamicdex;

import android.app.Application;

public enum DuoMobApp {
    Ins;
    private Application mApp = null;

    public void init(Application app) {
        mApp = app;
    }

    public Application getApp() {
        return mApp;
    }

    public void onDestroy() {
    }

}
