package com.chengtao.pianoview.listener;

/**
 * Stand-in for the piano view library's auto-play listener (no registry here serves the library).
 */
public interface OnPianoAutoPlayListener {
    void onPianoAutoPlayStart();

    void onPianoAutoPlayEnd();
}
