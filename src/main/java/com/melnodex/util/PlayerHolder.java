/*
 * Lazily created singleton holding one PlayerService reference, so that other code can reach it.
 */
package com.melnodex.util;

import com.melnodex.player.PlayerService;

public class PlayerHolder {
    private static PlayerHolder instance = null;
    private PlayerService playerService;

    private PlayerHolder() {

    }

    public static PlayerHolder getInstance() {
        if (instance == null)
            instance = new PlayerHolder();

        return instance;
    }

    public void setPlayerService(PlayerService service) {
        this.playerService = service;
    }

    public PlayerService getPlayerService() {
        return this.playerService;
    }

    /**
     * Clears the service and drops the singleton, so the next getInstance returns a fresh holder
     * with no service set.
     */
    public void release() {
        this.playerService = null;
        instance = null;
    }
}
