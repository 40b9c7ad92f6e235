/*
 * Robolectric tests that drive the five instrument screens: recording into each screen's own
 * folder, navigation with and without an interstitial ad, the drum pads, touching and resizing the
 * guitar body, multi-finger xylophone keys and the xylophone banner. The helpers launch a screen
 * fully set up, run the main looper, build multi-pointer touch events and compare MediaPlayer data
 * sources. DeviceRecorder replaces the recorder shadow in the recording test only, so that bad
 * output paths and instant stops fail. Two pieces of static state are shared across tests: the
 * media info provider, set before each test, and InterstitialAd.failLoads, reset after each one.
 * PianoActivityTest reuses touch.
 */
package com.dallaro.keyboard.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import com.dallaro.keyboard.ActivityRecord.Record_Drumpad;
import com.dallaro.keyboard.ActivityRecord.Record_Guitar;
import com.dallaro.keyboard.ActivityRecord.Record_Violin;
import com.dallaro.keyboard.ActivityRecord.Record_piano;
import com.dallaro.keyboard.ActivityRecord.Record_xylophone;
import com.dallaro.keyboard.R;
import com.dallaro.keyboard.View.CustomGuitarView;
import com.dallaro.keyboard.sound.SoundManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class InstrumentScreensTest {
    /**
     * assertMove treats this control value as pressing back instead of clicking a view; 0 cannot
     * clash with a view, because Android resource ids are never 0.
     */
    private static final int BACK = 0;

    /**
     * Gives every MediaPlayer source a 500 ms length, so a player that is started can complete
     * once the test moves the looper clock past that point.
     */
    @Before
    public void everySoundLasts500Ms() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * failLoads is static and assertMove sets it on every call, so it is put back after each test,
     * letting later tests see ads load.
     */
    @After
    public void adsLoadAgain() {
        InterstitialAd.failLoads = false;
    }

    /**
     * Takes the screen through create, start, resume and visible, so its views exist before the
     * test clicks or touches them.
     */
    private static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Runs the tasks due on the paused main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pointer i of the event is at xy[2 i], xy[2 i + 1]; the action's pointer is the last one. */
    static void touch(View view, int action, float... xy) {
        // Two floats per pointer: touch(v, ACTION_POINTER_DOWN, 10, 10, 20, 20) gives a count of
        // 2, with pointer ids 0 and 1 placed at (10,10) and (20,20).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer actions carry the acting pointer's index in their action bits. With a count of
        // 2, index 1 is shifted by ACTION_POINTER_INDEX_SHIFT and or-ed in, so the newest (last)
        // pointer is the one that goes down or up.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // Down time and event time are equal. The trailing arguments are meta state 0, button
        // state 0, x and y precision 1, device 0, edge flags 0, source 0 and flags 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Takes the expected source from a fresh MediaPlayer.create on the resource, so two players
     * count as holding the same sound when their shadow data sources are equal.
     */
    private static boolean sameSound(MediaPlayer player, Activity activity, int sound) {
        return shadowOf(player).getDataSource().equals(shadowOf(MediaPlayer.create(activity, sound)).getDataSource());
    }

    /** The recorder as a device has it: prepare opens the output file, and stop fails when nothing was captured. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Uptime when start ran; stop compares the clock against it.
         */
        private long started;

        @Implementation
        protected void prepare() {
            // Opening the file before the base prepare makes prepare fail when the folder's path
            // is a plain file, which the first part of the recording test relies on.
            openOutput(getOutputPath());
            super.prepare();
        }

        /** Throws the IOException that the real prepare throws, which the base shadow doesn't declare. */
        private static <E extends Exception> void openOutput(String path) throws E {
            // The unchecked cast lets a checked IOException leave prepare, whose override declares
            // none. At that call E is inferred as RuntimeException, and the erased cast passes the
            // IOException through unchanged.
            try {
                // Mode rw creates the file when it is missing; the open throws an IOException when
                // the parent path is a plain file.
                new RandomAccessFile(path, "rw").close();
            } catch (IOException e) {
                throw (E) e;
            }
        }

        @Implementation
        protected void start() {
            // Robolectric's clock moves only when the test advances it, so a stop with no idle
            // since start sees the same uptime.
            started = SystemClock.uptimeMillis();
            super.start();
        }

        @Implementation
        protected void stop() {
            // Same uptime as start means no time passed, which stands for nothing captured: stop
            // throws, as on a device.
            if (SystemClock.uptimeMillis() == started) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void recordSwapsToStopRecordsTheMicrophoneIntoTheScreensFolderAndStopSaves() throws IOException {
        // Each screen class is paired with the folder it records into under the external storage's
        // Piano Keyboard directory.
        Object[][] screens = {{Piano_Activity.class, "Piano"}, {Drumpad_Activity.class, "DrumPad"},
                {Guitar_Activity.class, "Guitar"}, {Violin_Activity.class, "Violin"}, {Xylophone_Activity.class, "Xylophone"}};
        for (Object[] screen : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup();
            Activity activity = controller.get();
            View record = activity.findViewById(R.id.recording);
            View stop = activity.findViewById(R.id.pause);
            Chronometer timer = activity.findViewById(R.id.chronometerTimer);
            // A file in the folder's place: no recording can start, and the screen says so.
            File blocked = new File(Environment.getExternalStorageDirectory(), "Piano Keyboard/" + screen[1]);
            // The Piano Keyboard directory must exist before a plain file can take the screen
            // folder's place in it.
            blocked.getParentFile().mkdirs();
            blocked.createNewFile();
            record.performClick();
            assertEquals(View.VISIBLE, record.getVisibility());
            assertEquals(View.GONE, stop.getVisibility());
            // No recorder is kept, and the chronometer's private mStarted flag shows that it never
            // started.
            assertNull(ReflectionHelpers.getField(activity, "recorder"));
            assertFalse(ReflectionHelpers.<Boolean>getField(timer, "mStarted"));
            assertEquals("Recording failed.", ShadowToast.getTextOfLatestToast());
            // Removing the file frees the path, so the next click can create the folder there.
            blocked.delete();

            record.performClick();
            assertEquals(View.GONE, record.getVisibility());
            assertEquals(View.VISIBLE, stop.getVisibility());
            MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
            String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Piano Keyboard/" + screen[1];
            // The output is the folder, a slash, one or more digits and .mp3; Pattern.quote keeps
            // the spaces and dots of the path literal.
            assertTrue(shadowOf(recorder).getOutputPath().matches(Pattern.quote(folder + "/") + "\\d+\\.mp3"));
            assertTrue(new File(folder).isDirectory());
            // The source must be the microphone, and the recorder must be in the recording state.
            assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
            assertTrue(ReflectionHelpers.<Boolean>getField(timer, "mStarted"));

            // Moves the clock three seconds, so DeviceRecorder's stop sees time pass and succeeds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            stop.performClick();
            assertEquals(View.VISIBLE, record.getVisibility());
            assertEquals(View.GONE, stop.getVisibility());
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
            assertFalse(ReflectionHelpers.<Boolean>getField(timer, "mStarted"));
            // On stop, the chronometer base is reset to the current elapsed time.
            assertEquals(SystemClock.elapsedRealtime(), timer.getBase());
            assertEquals("Recording saved successfully.", ShadowToast.getTextOfLatestToast());

            // Stopped before anything was captured: the recorder is freed and nothing is called saved.
            record.performClick();
            // Each recording gets a new recorder, so the field is read again.
            recorder = ReflectionHelpers.getField(activity, "recorder");
            // No idle happened since start, so DeviceRecorder's stop throws, and the screen must
            // still release the recorder and report failure.
            stop.performClick();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
            assertEquals("Recording failed.", ShadowToast.getTextOfLatestToast());

            // Leaving the screen while recording frees the microphone.
            record.performClick();
            recorder = ReflectionHelpers.getField(activity, "recorder");
            // One second passes, so a stop could succeed; tearing the screen down while it records
            // must release the recorder.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            controller.pause().stop().destroy();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        }
    }

    /**
     * Clicks the control (or presses back) with an ad loaded or with none, and checks which screen
     * opens and whether this one finishes. Where the ad is shown, nothing moves until it is closed.
     */
    private static void assertMove(boolean adLoaded, Class<? extends Activity> screen, int control, Class<?> opens, boolean finishes) {
        // Set before the launch, so the flag holds for any ad load that the screen starts while it
        // is set up.
        InterstitialAd.failLoads = !adLoaded;
        Activity activity = launch(screen);
        if (control == BACK) {
            activity.onBackPressed();
        } else {
            activity.findViewById(control).performClick();
        }
        // With an ad loaded, a null interstitialAd field after the click marks the case where the
        // ad was shown. Until the looper runs, no screen may start and this one may not finish;
        // idle then runs the queued tasks so the waiting move happens.
        if (adLoaded && ReflectionHelpers.getField(activity, "interstitialAd") == null) {
            assertNull(shadowOf(activity).peekNextStartedActivity());
            assertFalse(activity.isFinishing());
            idle();
        }
        // getNextStartedActivity takes the intent off the queue, unlike peekNextStartedActivity
        // above.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The failure message names the screen, the control's resource entry name (or back) and
        // the ad case, for example "Piano_Activity V_btn after the ad".
        String move = screen.getSimpleName() + " " + (control == BACK ? "back" : activity.getResources().getResourceEntryName(control)) + (adLoaded ? " after the ad" : "");
        // Class names are compared, so a null expectation asserts that no screen was started at
        // all.
        assertEquals(move, opens == null ? null : opens.getName(), next == null ? null : next.getComponent().getClassName());
        assertEquals(move, finishes, activity.isFinishing());
    }

    @Test
    public void navigationButtonsHomeAndBackMoveAsTheirCodeSaysWithAndWithoutAnAd() {
        // screen, control; with an ad: opens, finishes; with none: opens, finishes
        Object[][] moves = {
                {Piano_Activity.class, R.id.home, null, true, null, true},
                {Piano_Activity.class, R.id.recording_tune, Record_piano.class, false, Record_piano.class, false},
                {Piano_Activity.class, R.id.V_btn, Violin_Activity.class, true, Violin_Activity.class, true},
                {Piano_Activity.class, R.id.D_btn, Drumpad_Activity.class, true, Drumpad_Activity.class, true},
                {Piano_Activity.class, R.id.G_btn, Guitar_Activity.class, true, Guitar_Activity.class, true},
                {Piano_Activity.class, R.id.X_btn, Xylophone_Activity.class, true, Xylophone_Activity.class, true},
                {Piano_Activity.class, BACK, null, true, null, true},
                {Drumpad_Activity.class, R.id.home, null, true, null, true},
                {Drumpad_Activity.class, R.id.recording_tune, Record_Drumpad.class, false, Record_Drumpad.class, false},
                {Drumpad_Activity.class, R.id.P_btn, Piano_Activity.class, true, Piano_Activity.class, false},
                {Drumpad_Activity.class, R.id.G_btn, Guitar_Activity.class, true, Guitar_Activity.class, false},
                {Drumpad_Activity.class, R.id.V_btn, Violin_Activity.class, true, Violin_Activity.class, false},
                {Drumpad_Activity.class, R.id.X_btn, Xylophone_Activity.class, true, Xylophone_Activity.class, false},
                {Drumpad_Activity.class, BACK, null, true, null, true},
                {Guitar_Activity.class, R.id.home1, null, true, null, true},
                {Guitar_Activity.class, R.id.recording_tune, Record_Guitar.class, false, Record_Guitar.class, true},
                {Guitar_Activity.class, R.id.P_btn, Piano_Activity.class, true, Piano_Activity.class, true},
                {Guitar_Activity.class, R.id.D_btn, Drumpad_Activity.class, true, Drumpad_Activity.class, true},
                {Guitar_Activity.class, R.id.V_btn, Violin_Activity.class, true, Violin_Activity.class, true},
                {Guitar_Activity.class, R.id.X_btn, Xylophone_Activity.class, true, Xylophone_Activity.class, true},
                {Guitar_Activity.class, BACK, null, true, null, true},
                {Violin_Activity.class, R.id.home, null, true, null, true},
                {Violin_Activity.class, R.id.recording_tune, Record_Violin.class, false, Record_Violin.class, false},
                {Violin_Activity.class, R.id.P_btn, Piano_Activity.class, true, Piano_Activity.class, false},
                {Violin_Activity.class, R.id.D_btn, Drumpad_Activity.class, true, Drumpad_Activity.class, false},
                {Violin_Activity.class, R.id.G_btn, Guitar_Activity.class, true, Guitar_Activity.class, false},
                {Violin_Activity.class, R.id.X_btn, Xylophone_Activity.class, true, Xylophone_Activity.class, false},
                {Violin_Activity.class, BACK, null, true, null, true},
                {Xylophone_Activity.class, R.id.home, null, true, null, true},
                {Xylophone_Activity.class, R.id.recording_tune, Record_xylophone.class, false, Record_xylophone.class, false},
                {Xylophone_Activity.class, R.id.P_btn, Piano_Activity.class, true, Piano_Activity.class, false},
                {Xylophone_Activity.class, R.id.D_btn, Drumpad_Activity.class, true, Drumpad_Activity.class, false},
                {Xylophone_Activity.class, R.id.G_btn, Guitar_Activity.class, true, Guitar_Activity.class, false},
                {Xylophone_Activity.class, R.id.V_btn, Violin_Activity.class, true, Violin_Activity.class, false},
                {Xylophone_Activity.class, BACK, null, true, null, true},
        };
        // Each row runs twice, each time on a freshly launched screen: columns 2 and 3 with an ad
        // loaded, columns 4 and 5 with none. For example, the Drumpad P_btn row expects
        // Piano_Activity to open both times, but Drumpad should finish only in the ad case.
        for (Object[] m : moves) {
            assertMove(true, (Class<? extends Activity>) m[0], (int) m[1], (Class<?>) m[2], (boolean) m[3]);
            assertMove(false, (Class<? extends Activity>) m[0], (int) m[1], (Class<?>) m[4], (boolean) m[5]);
        }
    }

    @Test
    public void eachDrumPadPlaysItsSoundAndLeavingReleasesThePads() {
        // The controller is kept so the screen can be torn down at the end.
        ActivityController<Drumpad_Activity> controller = Robolectric.buildActivity(Drumpad_Activity.class).setup();
        Drumpad_Activity activity = controller.get();
        // Private MediaPlayer fields in pad order; field i belongs to the view imageButton(i + 1).
        String[] players = {"soundOne", "soundTwo", "soundThree", "soundFour", "soundFive", "soundSix",
                "soundSeven", "soundEight", "soundNine", "soundTen", "soundEleven", "soundTwelve"};
        // The expected raw sound for each pad; pads 9 to 12 reuse one, fv, four and three.
        int[] sounds = {R.raw.one, R.raw.two, R.raw.three, R.raw.four, R.raw.fv, R.raw.sixth,
                R.raw.seventh, R.raw.eighth, R.raw.one, R.raw.fv, R.raw.four, R.raw.three};
        for (int i = 0; i < 12; i++) {
            // Looks up the id by name, from imageButton1 to imageButton12.
            int pad = activity.getResources().getIdentifier("imageButton" + (i + 1), "id", activity.getPackageName());
            MediaPlayer player = ReflectionHelpers.getField(activity, players[i]);
            // Each player is idle before its pad is clicked and playing after it, with the pad's
            // own sound.
            assertFalse(player.isPlaying());
            activity.findViewById(pad).performClick();
            assertTrue(player.isPlaying());
            assertTrue(sameSound(player, activity, sounds[i]));
        }
        // Destroy follows pause and stop; after it, every one of the 12 players must be in the END
        // state, meaning released.
        controller.pause().stop().destroy();
        for (String player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(ReflectionHelpers.<MediaPlayer>getField(activity, player)).getState());
        }
    }

    /**
     * The guitar view is the second child of the layout root inside the content frame, so this
     * path depends on the layout's child order.
     */
    private static CustomGuitarView guitar(Guitar_Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (CustomGuitarView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    /** Robolectric draws no frames, so the test draws one as the system would. */
    private static void drawFrame(View view) {
        // A full-size ARGB_8888 bitmap gives the view a canvas exactly its size to draw on.
        view.draw(new android.graphics.Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Reads one of the view's private float bound fields, such as boundLeft or boundTop.
     */
    private static float bound(CustomGuitarView view, String name) {
        return ReflectionHelpers.<Float>getField(view, name);
    }

    @Test
    public void aTouchInTheGuitarBodyPlaysTheNextSoundInTurnAndTheCountGoesOnAfterARestart() {
        // The count in "soundx" is raised before the sound is chosen, going 1, 2, 3, 0, 1.
        int[] sounds = {R.raw.guitar2, R.raw.guitar3, R.raw.guitar4, R.raw.guitar1, R.raw.guitar2};
        // The screen is relaunched at i = 0 and i = 2. The first screen plays guitar2 and guitar3,
        // and the second goes on with guitar4, guitar1 and guitar2, so the count outlives a
        // screen.
        Guitar_Activity activity = null;
        CustomGuitarView view = null;
        for (int i = 0; i < sounds.length; i++) {
            if (i == 0 || i == 2) {
                activity = launch(Guitar_Activity.class);
                view = guitar(activity);
                drawFrame(view);
            }
            // The centre of the view, after the frame has been drawn.
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            assertTrue(sameSound(ReflectionHelpers.getField(view, "pluckPlayer"), activity, sounds[i]));
            assertTrue(ReflectionHelpers.<Boolean>getField(view, "pluckActive"));
            // touchX holds the finger's x while a pluck is active.
            assertEquals(x, ReflectionHelpers.<Float>getField(view, "touchX"), 0);
            touch(view, MotionEvent.ACTION_UP, x, y);
            assertFalse(ReflectionHelpers.<Boolean>getField(view, "pluckActive"));
            // Lifting plays the fade-out, which frees itself when it ends.
            MediaPlayer fade = ReflectionHelpers.getField(view, "fadePlayer");
            assertTrue(fade.isPlaying());
            // One second is past the 500 ms media length, so the fade player completes and ends up
            // released.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(fade).getState());
        }
        // So does a second finger.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // The second pointer (index 1) goes down at (20,20) and must start a fade while the first
        // finger is still held.
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 10, 10, 20, 20);
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(view, "fadePlayer").isPlaying());
    }

    private static void assertBodyHeight(CustomGuitarView view, int height) {
        // The body keeps its ratio: the width is the height divided by bitmapRatio, truncated to
        // int.
        Bitmap body = ReflectionHelpers.getField(view, "scaledGuitar");
        assertEquals(height, body.getHeight());
        assertEquals((int) (height / ReflectionHelpers.<Float>getField(view, "bitmapRatio")), body.getWidth());
    }

    @Test
    public void draggingACornerHandleResizesTheBodyKeepingItsRatioBetween10PxAndTheViewHeight() {
        // After the first draw, the body fills the view's height.
        CustomGuitarView view = guitar(launch(Guitar_Activity.class));
        drawFrame(view);
        int height = view.getHeight();
        assertBodyHeight(view, height);
        // A top corner: the body stays centred, so its height is the view's less twice the drag.
        touch(view, MotionEvent.ACTION_DOWN, bound(view, "boundLeft"), bound(view, "boundTop"));
        // Dragging the top to y = 100 also lifts the bottom by 100, so the height becomes the view
        // height less 200.
        touch(view, MotionEvent.ACTION_MOVE, 0, 100);
        assertBodyHeight(view, height - 200);
        // A drag to (height - 4) / 2 would leave only 4 px, so the height clamps at 10.
        touch(view, MotionEvent.ACTION_MOVE, 0, (height - 4) / 2f);
        assertBodyHeight(view, 10);
        // Dragging above the view clamps the height to the view height.
        touch(view, MotionEvent.ACTION_MOVE, 0, -50);
        assertBodyHeight(view, height);
        touch(view, MotionEvent.ACTION_MOVE, 0, 40);
        // Releasing at y = 40 leaves the height at the view height less 80.
        touch(view, MotionEvent.ACTION_UP, 0, 40);
        // A handle drag is not a pluck: the grab ends on release, and no pluck player was created.
        assertFalse(ReflectionHelpers.<Boolean>getField(view, "bodyGrabbed"));
        assertEquals(null, ReflectionHelpers.getField(view, "pluckPlayer"));
        drawFrame(view);
        // After a redraw, boundLeft centres a body of width (height - 80) / 2 in the view, to
        // within 1 px, and boundTop sits at the 40 px drag.
        assertEquals((view.getWidth() - (int) ((height - 80) / 2f)) / 2, bound(view, "boundLeft"), 1);
        assertEquals(40, bound(view, "boundTop"), 0);
        // A bottom corner mirrors it.
        touch(view, MotionEvent.ACTION_DOWN, bound(view, "boundRight"), bound(view, "boundBottom"));
        touch(view, MotionEvent.ACTION_MOVE, 0, height - 30);
        assertBodyHeight(view, height - 60);
    }

    @Test
    public void xylophoneKeysPlayOncePerPressWithSeveralFingersAndSlidesAndShowPressedImages() {
        Xylophone_Activity activity = launch(Xylophone_Activity.class);
        View keyboard = activity.findViewById(R.id.abc);
        // The static pool that SoundManager.init created; its shadow records each play by resource
        // id.
        SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
        // Key b(i + 1) must play sounds[i].
        int[] sounds = {R.raw.c1, R.raw.d, R.raw.e, R.raw.f, R.raw.g, R.raw.a, R.raw.b, R.raw.c2};
        // Each key bi has a pressed image bbi that is shown in its place while the key is held.
        View[] keys = new View[8], pressed = new View[8];
        float[] x = new float[8];
        for (int i = 0; i < 8; i++) {
            keys[i] = activity.findViewById(activity.getResources().getIdentifier("b" + (i + 1), "id", activity.getPackageName()));
            pressed[i] = activity.findViewById(activity.getResources().getIdentifier("bb" + (i + 1), "id", activity.getPackageName()));
            // The horizontal centre of each key, from its left edge and width.
            x[i] = keys[i].getLeft() + keys[i].getWidth() / 2f;
        }
        float y = keyboard.getHeight() / 2f;
        for (int i = 0; i < 8; i++) {
            touch(keyboard, MotionEvent.ACTION_DOWN, x[i], y);
            assertEquals(View.VISIBLE, pressed[i].getVisibility());
            assertEquals(View.INVISIBLE, keys[i].getVisibility());
            // A 1 px slide inside the same key must not replay it, so each key counts exactly one
            // playback after release.
            touch(keyboard, MotionEvent.ACTION_MOVE, x[i] + 1, y);
            touch(keyboard, MotionEvent.ACTION_UP, x[i] + 1, y);
            assertEquals(1, shadowOf(pool).getResourcePlaybacks(sounds[i]).size());
            assertEquals(View.INVISIBLE, pressed[i].getVisibility());
            assertEquals(View.VISIBLE, keys[i].getVisibility());
        }
        // Clears the playback record, so the multi-finger part counts from zero.
        shadowOf(pool).clearPlayed();
        // A second finger on E, then the first slides from C onto D, then both lift.
        touch(keyboard, MotionEvent.ACTION_DOWN, x[0], y);
        touch(keyboard, MotionEvent.ACTION_POINTER_DOWN, x[0], y, x[2], y);
        assertEquals(View.VISIBLE, pressed[0].getVisibility());
        assertEquals(View.VISIBLE, pressed[2].getVisibility());
        // Pointer 0 slides from C onto D, so C's plain key returns and D shows as pressed.
        touch(keyboard, MotionEvent.ACTION_MOVE, x[1], y, x[2], y);
        assertEquals(View.VISIBLE, keys[0].getVisibility());
        assertEquals(View.VISIBLE, pressed[1].getVisibility());
        // The last pointer, index 1 on E, lifts, and D stays pressed under the other finger.
        touch(keyboard, MotionEvent.ACTION_POINTER_UP, x[1], y, x[2], y);
        assertEquals(View.VISIBLE, keys[2].getVisibility());
        assertEquals(View.VISIBLE, pressed[1].getVisibility());
        touch(keyboard, MotionEvent.ACTION_UP, x[1], y);
        assertEquals(View.VISIBLE, keys[1].getVisibility());
        // C, D and E are each played exactly once: C and E on press, D on the slide.
        for (int i = 0; i < 3; i++) {
            assertEquals(1, shadowOf(pool).getResourcePlaybacks(sounds[i]).size());
        }
    }

    @Test
    public void xylophoneBannerIsPlacedInTheAdSlotAndStaysOneWhenItRefreshes() {
        // The slot is the layout's AdView, and the banner the screen places in it is its only
        // child.
        AdView slot = launch(Xylophone_Activity.class).findViewById(R.id.adView);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdView);
        // A reload on the slot, followed by idle to run its callbacks, must not add a second
        // banner.
        slot.loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals(1, slot.getChildCount());
    }
}
