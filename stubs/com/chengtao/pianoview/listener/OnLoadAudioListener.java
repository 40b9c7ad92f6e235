package com.chengtao.pianoview.listener;

/**
 * Stand-in for the piano view library's sound loading listener (no registry here serves the
 * library): progress is the share of the keys' sounds loaded, in percent.
 */
public interface OnLoadAudioListener {
    void loadPianoAudioStart();

    void loadPianoAudioFinish();

    void loadPianoAudioError(Exception e);

    void loadPianoAudioProgress(int progress);
}
