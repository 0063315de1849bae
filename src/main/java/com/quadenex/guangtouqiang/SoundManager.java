/*
 * Keeps one shared SoundPool that loads the tree-cutting sound when init is called and plays it on
 * request, with at most one stream at a time.
 */
package com.quadenex.guangtouqiang;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {

    public static SoundManager instance;
    public SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 10);   //最多同时播放1个声音
    private boolean loaded = false;
    private Context context;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public SoundManager init(Context context) {
        this.context = context;

        // After release the pool stays null for this shared instance, so init returns null and
        // playSound does nothing.
        if (soundPool == null) return null;

        soundPool.load(this.context, R.raw.cut_tree_voice, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set on any load completion whatever the status; until then playSound silently
                // skips.
                loaded = true;
            }
        });
        return instance;
    }

    //播放声音
    public void playSound(int sound) {
        if (loaded && soundPool != null) {
            soundPool.play(sound, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    //播放声音
    public void playCutSound() {
        playSound(1);
    }

    //释放资源
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
