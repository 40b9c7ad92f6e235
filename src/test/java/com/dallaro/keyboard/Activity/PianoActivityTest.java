/*
 * Robolectric tests of Piano_Activity: the loading overlay and how touches map to notes, the toast
 * on a failed load, and scrolling with the seek bar and the arrows. Each note's sound is matched
 * by the path of its cached wav in the PianoView's SoundPool, one per MIDI note from 21 to 108.
 * Touches reuse InstrumentScreensTest.touch.
 */
package com.dallaro.keyboard.Activity;

import static com.dallaro.keyboard.Activity.InstrumentScreensTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.chengtao.pianoview.view.PianoView;
import com.dallaro.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PianoActivityTest {

    /**
     * The cached tone path for a MIDI note, e.g. note 60 gives piano_60.wav in the cache
     * directory; the pool's shadow is told, and asked, about exactly this path.
     */
    private static String tone(Piano_Activity activity, int midiNote) {
        return new File(activity.getCacheDir(), "piano_" + midiNote + ".wav").getPath();
    }

    @Test
    public void overlayShowsWhileSoundsLoadAndATouchedKeyPlaysItsNote() {
        Piano_Activity activity = Robolectric.buildActivity(Piano_Activity.class).setup().get();
        PianoView piano = activity.findViewById(R.id.pv);
        View loading = activity.findViewById(R.id.Loading);
        SoundPool pool = ReflectionHelpers.getField(piano, "soundPool");
        // All 88 notes, 21 to 108, are reported one by one, and the overlay must stay up until the
        // last of them has loaded.
        for (int note = 21; note <= 108; note++) {
            assertEquals(View.VISIBLE, loading.getVisibility());
            shadowOf(pool).notifyPathLoaded(tone(activity, note), true);
        }
        assertEquals(View.GONE, loading.getVisibility());

        // The keyboard starts at A0 (note 21); the black A#0 (22) lies over the border of the
        // first two white keys, at their top.
        int whiteKey = piano.getPianoWidth() / 52;
        // Half a white key in and 2 px above the bottom, where no black key reaches, lies on A0.
        touch(piano, MotionEvent.ACTION_DOWN, whiteKey / 2f, piano.getHeight() - 2);
        touch(piano, MotionEvent.ACTION_UP, whiteKey / 2f, piano.getHeight() - 2);
        assertTrue(shadowOf(pool).wasPathPlayed(tone(activity, 21)));
        // On the border between the first two white keys, 2 px from the top.
        touch(piano, MotionEvent.ACTION_DOWN, whiteKey, 2);
        assertTrue(shadowOf(pool).wasPathPlayed(tone(activity, 22)));
        // Scrolled to its right end, the view's last pixel is the top C8 (108).
        ((SeekBar) activity.findViewById(R.id.sb)).setProgress(100);
        touch(piano, MotionEvent.ACTION_DOWN, piano.getWidth() - 1, piano.getHeight() - 2);
        assertTrue(shadowOf(pool).wasPathPlayed(tone(activity, 108)));
    }

    @Test
    public void aSoundThatFailsToLoadToastsTheError() {
        Piano_Activity activity = Robolectric.buildActivity(Piano_Activity.class).setup().get();
        SoundPool pool = ReflectionHelpers.getField(activity.findViewById(R.id.pv), "soundPool");
        // A failed load of a single note is enough for the toast.
        shadowOf(pool).notifyPathLoaded(tone(activity, 60), false);
        assertEquals("Piano tune is loaded error..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seekBarAndArrowsScrollTheKeyboard() {
        Piano_Activity activity = Robolectric.buildActivity(Piano_Activity.class).setup().get();
        PianoView piano = activity.findViewById(R.id.pv);
        SeekBar seekBar = activity.findViewById(R.id.sb);
        // hidden is the piano width that does not fit in the layout; progress p scrolls to hidden
        // * p / 100 with integer division, so 50 gives hidden / 2.
        int hidden = piano.getPianoWidth() - piano.getLayoutWidth();
        seekBar.setProgress(100);
        assertEquals(hidden, piano.getScrollX());
        seekBar.setProgress(50);
        assertEquals(hidden / 2, piano.getScrollX());
        seekBar.setProgress(0);
        assertEquals(0, piano.getScrollX());

        // An arrow steps by the visible share of the keyboard, in percent.
        int step = piano.getLayoutWidth() * 100 / piano.getPianoWidth();
        View left = activity.findViewById(R.id.iv_left_arrow);
        View right = activity.findViewById(R.id.iv_right_arrow);
        // Three clicks on the right arrow give 1, 2 and 3 steps, capped at 100.
        for (int i = 1; i <= 3; i++) {
            right.performClick();
            assertEquals(Math.min(100, i * step), seekBar.getProgress());
        }
        // The scroll follows the arrow-set progress just as it follows the seek bar.
        assertEquals(hidden * seekBar.getProgress() / 100, piano.getScrollX());
        left.performClick();
        left.performClick();
        // Two clicks on the left arrow after three steps leave one step.
        assertEquals(step, seekBar.getProgress());
        // The fifth step in a row: the left arrow jumps back to 0 instead.
        left.performClick();
        assertEquals(0, seekBar.getProgress());
        // From 0, six clicks on the right arrow reach min(100, 6 * step), one step at a time.
        for (int i = 1; i <= 6; i++) {
            right.performClick();
            assertEquals(Math.min(100, i * step), seekBar.getProgress());
        }
        // Past five steps the right arrow jumps to its own end, 100.
        right.performClick();
        assertEquals(100, seekBar.getProgress());
    }
}
