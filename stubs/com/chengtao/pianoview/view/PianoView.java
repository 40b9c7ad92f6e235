package com.chengtao.pianoview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the piano view library's keyboard (no registry here serves the library): the 88
 * keys from A0 to C8, sized from the view's height, so wider than the view and scrolled sideways.
 * A touch on a key, with several fingers too, plays that key's own equal-tempered pitch, a short
 * tone that this view computes and loads into a SoundPool when it is first laid out, and draws the
 * key pressed until it is lifted.
 */
public class PianoView extends View {
    private static final int KEY_COUNT = 88;
    private static final int FIRST_MIDI_NOTE = 21;
    private static final int SAMPLE_RATE = 22050;
    /** By semitone from C: the note name of a white key, and of the white key below a black one. */
    private static final int[] VOICE = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    /** By semitone from C: a black key's place among the octave's five, or -1 for a white key. */
    private static final int[] BLACK_POSITION = {-1, 0, -1, 1, -1, -1, 2, -1, 3, -1, 4, -1};

    private final Key[] keys = new Key[KEY_COUNT];
    /** The key under each finger, by pointer id. */
    private final SparseArray<Key> pressedKeys = new SparseArray<>();
    private final Paint paint = new Paint();
    private int whiteKeyWidth;
    private int whiteKeyCount;
    private int maxStream = 1;
    private int loadedCount;
    private SoundPool soundPool;
    private OnPianoListener pianoListener;
    private OnLoadAudioListener loadAudioListener;

    private static class Key {
        final int midiNote;
        final Rect rect = new Rect();
        int soundId;

        Key(int midiNote) {
            this.midiNote = midiNote;
        }

        boolean isBlack() {
            return BLACK_POSITION[midiNote % 12] >= 0;
        }
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < KEY_COUNT; i++) {
            keys[i] = new Key(FIRST_MIDI_NOTE + i);
        }
    }

    public void setSoundPollMaxStream(int maxStream) {
        this.maxStream = maxStream;
    }

    public void setPianoListener(OnPianoListener pianoListener) {
        this.pianoListener = pianoListener;
    }

    /** This keyboard plays no tunes by itself, so it never calls the auto-play listener. */
    public void setAutoPlayListener(OnPianoAutoPlayListener autoPlayListener) {
    }

    public void setLoadAudioListener(OnLoadAudioListener loadAudioListener) {
        this.loadAudioListener = loadAudioListener;
    }

    public int getLayoutWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public int getPianoWidth() {
        return whiteKeyCount * whiteKeyWidth;
    }

    /** Scrolls the keyboard: 0 shows its left end, 100 its right end, in between in proportion. */
    public void scroll(int progress) {
        scrollTo((getPianoWidth() - getLayoutWidth()) * progress / 100, 0);
    }

    /** With no tune playing by itself, this releases the keys' sounds, as the screen closes. */
    public void releaseAutoPlay() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        whiteKeyWidth = h / 5;
        int blackKeyWidth = whiteKeyWidth * 3 / 5;
        int white = 0;
        for (Key key : keys) {
            if (key.isBlack()) {
                int middle = white * whiteKeyWidth;
                key.rect.set(middle - blackKeyWidth / 2, 0, middle + blackKeyWidth / 2, h * 3 / 5);
            } else {
                key.rect.set(white * whiteKeyWidth, 0, (white + 1) * whiteKeyWidth, h);
                white++;
            }
        }
        whiteKeyCount = white;
        if (soundPool == null) {
            pianoListener.onPianoInitFinish();
            loadAudio();
        }
    }

    private void loadAudio() {
        soundPool = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 0);
        loadAudioListener.loadPianoAudioStart();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status != 0) {
                    loadAudioListener.loadPianoAudioError(new IOException("Piano sound " + sampleId + " did not load"));
                    return;
                }
                loadedCount++;
                loadAudioListener.loadPianoAudioProgress(loadedCount * 100 / KEY_COUNT);
                if (loadedCount == KEY_COUNT) {
                    loadAudioListener.loadPianoAudioFinish();
                }
            }
        });
        try {
            for (Key key : keys) {
                key.soundId = soundPool.load(writeTone(key.midiNote).getPath(), 1);
            }
        } catch (IOException e) {
            loadAudioListener.loadPianoAudioError(e);
        }
    }

    /** Writes a 0.4 s fading sine at the note's equal-tempered pitch as a 16-bit mono WAV file. */
    private File writeTone(int midiNote) throws IOException {
        double frequency = 440 * Math.pow(2, (midiNote - 69) / 12.0);
        int samples = SAMPLE_RATE * 2 / 5;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double t = (double) i / SAMPLE_RATE;
            wav.putShort((short) (Math.sin(2 * Math.PI * frequency * t) * Math.exp(-6 * t) * 12000));
        }
        File file = new File(getContext().getCacheDir(), "piano_" + midiNote + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    /** Black keys lie over the white ones, so they are hit first. */
    private Key keyAt(int x, int y) {
        for (boolean black : new boolean[]{true, false}) {
            for (Key key : keys) {
                if (key.isBlack() == black && key.rect.contains(x, y)) {
                    return key;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                Key key = keyAt((int) event.getX(index) + getScrollX(), (int) event.getY(index));
                if (key != null) {
                    pressedKeys.put(event.getPointerId(index), key);
                    soundPool.play(key.soundId, 1f, 1f, 1, 0, 1f);
                    int semitone = key.midiNote % 12;
                    pianoListener.onPianoClick(key.isBlack() ? Piano.PianoKeyType.BLACK : Piano.PianoKeyType.WHITE,
                            Piano.PianoVoice.values()[VOICE[semitone]], key.midiNote / 12 - 1,
                            key.isBlack() ? BLACK_POSITION[semitone] : VOICE[semitone]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                pressedKeys.remove(event.getPointerId(index));
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedKeys.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (boolean black : new boolean[]{false, true}) {
            for (Key key : keys) {
                if (key.isBlack() != black) {
                    continue;
                }
                boolean pressed = pressedKeys.indexOfValue(key) >= 0;
                paint.setStyle(Paint.Style.FILL);
                if (black) {
                    paint.setColor(pressed ? Color.rgb(40, 70, 140) : Color.BLACK);
                } else {
                    paint.setColor(pressed ? Color.rgb(150, 200, 255) : Color.WHITE);
                }
                canvas.drawRect(key.rect, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(key.rect, paint);
            }
        }
    }
}
