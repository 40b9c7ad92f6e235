package com.chengtao.pianoview.entity;

/**
 * Stand-in for the piano view library's tune step (no registry here serves the library): which key
 * to play, and how long to wait after it.
 */
public class AutoPlayEntity {
    private final Piano.PianoKeyType type;
    private final int group;
    private final int position;
    private final long breakTime;

    public AutoPlayEntity(Piano.PianoKeyType type, int group, int position, long breakTime) {
        this.type = type;
        this.group = group;
        this.position = position;
        this.breakTime = breakTime;
    }
}
