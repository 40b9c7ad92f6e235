package com.chengtao.pianoview.listener;

import com.chengtao.pianoview.entity.Piano;

/**
 * Stand-in for the piano view library's listener (no registry here serves the library): told when
 * the keys are laid out and when a key is touched.
 */
public interface OnPianoListener {
    void onPianoInitFinish();

    void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup);
}
