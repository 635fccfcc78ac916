/*
 * Process-wide singleton that loads two short sounds into a SoundPool under keys 3 and 5 and plays
 * them on request. It keeps only the application context, so no Activity is held.
 */
package cn.lannonix.owl.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import cn.lannonix.owl.R;

/**
 * 提示音：3 点击，5 扫码成功
 */
public class SoundPoolUtil {
    private static SoundPoolUtil sInstance;
    private final SoundPool mSoundPool;
    private final SparseIntArray mSoundIds = new SparseIntArray();

    /**
     * synchronized so two threads cannot each create their own pool.
     */
    public static synchronized SoundPoolUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SoundPoolUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    private SoundPoolUtil(Context context) {
        mSoundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        // SoundPool.load is asynchronous, so a play call made before loading finishes may be
        // silent.
        mSoundIds.put(3, mSoundPool.load(context, R.raw.tap, 1));
        mSoundIds.put(5, mSoundPool.load(context, R.raw.scan_ok, 1));
    }

    public void play(int index) {
        // SparseIntArray.get returns 0 for an unknown key, so unknown keys play nothing.
        int soundId = mSoundIds.get(index);
        if (soundId != 0) {
            mSoundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }
}
