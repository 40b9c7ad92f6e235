/*
 * Holds a recording's file path and display name, fixed by the constructor, plus a playing flag
 * that setPlaying changes; the getters just return the stored values.
 */
package com.dallaro.keyboard.a;

public class RecordingClip {
    String filePath;
    String name;
    boolean playing = false;

    public RecordingClip(String filePath, String name,  boolean isPlaying){
        this.filePath = filePath;
        this.name = name;
        this.playing = isPlaying;
    }

    public String getName() {
        return name;
    }
    public String getPath() {
        return filePath;
    }



    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
