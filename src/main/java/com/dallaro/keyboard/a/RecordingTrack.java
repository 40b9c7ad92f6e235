/*
 * Describes one recording as a path, a name and a playing flag. RecordingAdapter shows the name,
 * plays the path and reads the flag to choose the pause or play look for the row.
 */
package com.dallaro.keyboard.a;

public class RecordingTrack {

    String filePath;
    String name;
    boolean playing = false;

    public RecordingTrack(String filePath, String name, boolean isPlaying){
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
