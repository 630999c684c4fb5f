/*
 * Plays short sound files through one SoundPool, loading each file on its first request and
 * playing it once loading completes. Files are keyed in mSoundHitsMap by Md5Utils.md5String of their path.
 * mSoundKeyById maps the pool's sample id back to that key so the load-complete callback can
 * find the entry. mWillPlaySound holds sample ids whose first play is still pending. After clean()
 * releases the pool, playSound does nothing for the rest of this object's life.
 */
package cn.symetix.aichang.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.text.TextUtils;

import com.melnodex.util.chinatelecom.Md5Utils;

import java.io.File;
import java.util.HashMap;

public class SoundUtil {
    private static final String TAG = "SoundUtil";
    private SoundPool mSoundPool = null;
    /**
     * The key is Md5Utils.md5String of the path; the value holds the sample id and whether loading
     * finished.
     */
    private HashMap<String, SoundHitObject> mSoundHitsMap;
    /**
     * Sample ids, as strings, to play as soon as their load completes; playSound creates this map
     * on first use.
     */
    private HashMap<String, String> mWillPlaySound;
    /**
     * Maps a sample id string back to the path key, filled when the load starts so onLoadComplete
     * can find the entry from sampleId.
     */
    private HashMap<String, String> mSoundKeyById;

    public SoundUtil(Context context) {
        initSound(context);
    }

    private void initSound(Context context) {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
            mSoundHitsMap.clear();
            mSoundHitsMap = null;
            mSoundKeyById.clear();
            mSoundKeyById = null;
        }
        mSoundKeyById = new HashMap<String, String>();
        mSoundHitsMap = new HashMap<String, SoundUtil.SoundHitObject>();
        // At most 5 streams can play at once, all on the music stream.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        if (mSoundPool != null) {
            mSoundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (mSoundKeyById != null) {
                        // The callback receives only sampleId, so this reverse lookup recovers the
                        // key; ids not found here are ignored.
                        String pathKey = mSoundKeyById.get(getSoundIdStr(sampleId));
                        // 在回调中检查status状态
                        ULog.d(TAG, "onLoadComplete: " + pathKey + "; id: " + sampleId + "; " + status);
                        if (!TextUtils.isEmpty(pathKey)) {
                            if (mSoundHitsMap != null) {
                                // A status of 0 means the sample loaded successfully.
                                if (status == 0) {
                                    SoundHitObject hitObject = mSoundHitsMap.get(pathKey);
                                    if (hitObject != null) {  // 加载完成
                                        hitObject.setloaded(true);
                                        mSoundHitsMap.put(pathKey, hitObject);
                                        // 加载完成后检查需要播放的内容
                                        if (mWillPlaySound != null) {
                                            if (mWillPlaySound.containsKey(getSoundIdStr(sampleId))) {
                                                // The queued first request plays here at half volume
                                                // on both channels, priority 0, no loop, normal
                                                // rate; removing the id sends later plays through
                                                // playSound's loaded branch.
                                                mSoundPool.play(sampleId, 0.5f, 0.5f, 0, 0, 1);
                                                mWillPlaySound.remove(getSoundIdStr(sampleId));
                                            }
                                        }
                                    }
                                } else {
                                    // A failed load drops the entry, so the next playSound for
                                    // that path starts a fresh load.
                                    mSoundHitsMap.remove(pathKey);
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    public String getSoundIdStr(int soundId) {
        // For example, 7 becomes "7"; this is the key format for both maps keyed by sample id.
        return soundId + "";
    }

    public void playSound(Context context, String soundPath) {
        if (mSoundPool != null && mSoundHitsMap != null && mSoundKeyById != null) {
            File soundFile = new File(soundPath);
            // Paths that do not exist are ignored, with no load and no log.
            if (soundFile != null && soundFile.exists()) {
                String pathKey = Md5Utils.md5String(soundPath);
                SoundHitObject hitObject = mSoundHitsMap.get(pathKey);
                ULog.d(TAG, "file: " + soundPath);
                // There are three cases. A loaded sample plays at once. One still loading (entry
                // present, flag false) drops this request. An absent one starts a load and queues
                // a single play.
                if (hitObject != null && hitObject.isloadedOk()) {
                    mSoundPool.play(hitObject.getSoundId(), 0.5f, 0.5f, 0, 0, 1);
                } else if (hitObject == null) {
                    if (mWillPlaySound == null) {
                        mWillPlaySound = new HashMap<String, String>();
                    }
                    // load returns the sample id at once while decoding continues; the entries
                    // below let the callback match that id and play it.
                    int soundId = mSoundPool.load(soundPath, 1);
                    SoundHitObject object = new SoundHitObject(soundId);
                    mSoundHitsMap.put(pathKey, object);
                    mSoundKeyById.put(getSoundIdStr(soundId), pathKey);
                    mWillPlaySound.put(getSoundIdStr(soundId), getSoundIdStr(soundId));
                }
            }
        }
    }

    public void clean() {
        // Only the pool is released and the maps keep their entries; with mSoundPool null,
        // playSound returns without effect.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Per-sample state: the pool's sample id, plus a flag the load callback sets when loading
     * succeeds.
     */
    private class SoundHitObject {
        private int soundid;
        private boolean loaded;

        public SoundHitObject(int id) {
            soundid = id;
            loaded = false;
        }

        public int getSoundId() {
            return soundid;
        }

        public boolean isloadedOk() {
            return loaded;
        }

        public void setloaded(boolean load) {
            loaded = load;
        }
    }
}
