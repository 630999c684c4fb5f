/*
 * Holds one process-wide pair of players, an AudioTrackPlayer and a SystemPlayer, both created
 * when the singleton is built. The getters create a new player only if its field is null.
 */
package com.melnodex.player;

public class PlayerManager {

    private static final String TAG = PlayerManager.class.getSimpleName();
    private AudioTrackPlayer audioTrackPlayer = null;
    private SystemPlayer systemPlayer = null;

    /**
     * The JVM's class initialisation creates INSTANCE once, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static PlayerManager INSTANCE = new PlayerManager();
    }

    private PlayerManager() {
        systemPlayer = new SystemPlayer();
        audioTrackPlayer = new AudioTrackPlayer();
    }

    public static PlayerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }



    /**
     * Each player is reset, then released; the fields keep the released objects.
     */
    public void release() {
        if (systemPlayer != null) {
            systemPlayer.reset();
            systemPlayer.release();
        }
        if (audioTrackPlayer != null) {
            audioTrackPlayer.reset();
            audioTrackPlayer.release();
        }
    }

    /**
     * Because release does not set the field to null, this returns the same object even after
     * release.
     */
    public MediaPlayerWrapper getAudioTrackPlayer() {
        if (audioTrackPlayer == null)
            audioTrackPlayer = new AudioTrackPlayer();
        return audioTrackPlayer;
    }

    public MediaController getSystemPlayer() {
        if (systemPlayer == null)
            systemPlayer = new SystemPlayer();
        return systemPlayer;
    }

}
