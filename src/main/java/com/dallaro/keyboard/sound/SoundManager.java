/*
 * Keeps one static SoundPool that plays up to 20 streams at once, and maps caller-chosen positions
 * to loaded sample ids so that sounds are played by number.
 */
package com.dallaro.keyboard.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Vector;

/**
 * Everything is static. init must run before loadSound or playSound, since soundPool and soundIds stay null
 * until then.
 */
public class SoundManager {
    private static Context context;
    private static Vector<Integer> loadedSounds = new Vector<>();
    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundIds;
    private static Vector<Integer> streamIds = new Vector<>();


    /**
     * Loading the same position twice replaces its sample id but adds a second list entry.
     */
    public static void loadSound(int position, int resourceId){
        loadedSounds.add(position);
        soundIds.put(position, soundPool.load(context, resourceId, 1));
    }

    public static void init(Context context){
        SoundManager.context = context;
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<>();
    }


    /**
     * Positions never loaded are ignored. A play uses full volume on both channels, priority 1, no
     * loop and normal rate, and each returned stream id is appended.
     */
    public static void playSound(int position){
        if (loadedSounds.contains(position)) {
            streamIds.add(soundPool.play(soundIds.get(position),
                    1.0f, 1.0f, 1, 0, 1.0f));
        }
    }


}
