package com.chengtao.pianoview.entity;

/**
 * Stand-in for the piano view library's key kinds and note names (no registry here serves the
 * library).
 */
public class Piano {

    public enum PianoKeyType {
        BLACK, WHITE
    }

    public enum PianoVoice {
        DO, RE, MI, FA, SO, LA, SI
    }
}
