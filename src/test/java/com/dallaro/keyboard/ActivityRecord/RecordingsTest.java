/*
 * Drives each instrument screen under Robolectric to its recordings list and checks what the list
 * shows and how its rows play. The list is reached as a user reaches it: a click on the screen's
 * recording button, then the started intent is built as an activity, so the test follows whichever
 * class the screen names. Files are created in a folder per instrument under external storage
 * before the list opens. The row helpers drain the main looper before they read views, and the
 * player checks read the adapter's fields by name through reflection.
 */
package com.dallaro.keyboard.ActivityRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallaro.keyboard.Activity.Drumpad_Activity;
import com.dallaro.keyboard.Activity.Guitar_Activity;
import com.dallaro.keyboard.Activity.Piano_Activity;
import com.dallaro.keyboard.Activity.Violin_Activity;
import com.dallaro.keyboard.Activity.Xylophone_Activity;
import com.dallaro.keyboard.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    @Before
    public void recordingsLast5sAndNoAdIsShown() {
        // Every data source reports a 5000 ms duration and no preparation delay, which the seek
        // bar's max and the end-of-file step in assertRowsPlay rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        InterstitialAd.failLoads = true;
    }

    @After
    public void adsLoadAgain() {
        // The flag is static, so without this reset it would carry into the next test in the same
        // JVM.
        InterstitialAd.failLoads = false;
    }

    /** Opens the instrument screen's recordings list through its recordings button. */
    private static ActivityController<? extends Activity> openListScreen(Class<? extends Activity> screen) throws Exception {
        // setup() runs create, start, resume and visible, so the button's click listener is
        // attached before the click.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(R.id.recording_tune).performClick();
        // The click only records the intent on the shadow, and no list exists until it is built
        // below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Takes the target class from the intent instead of naming it, and asSubclass fails at
        // once if that class is not an Activity.
        Class<? extends Activity> list = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the intent on lets the list read whatever extras the screen put in it.
        return Robolectric.buildActivity(list, intent).setup();
    }

    /**
     * Each call builds a new list activity, so the list reflects the folder as it is at that
     * moment.
     */
    private static RecyclerView openList(Class<? extends Activity> screen) throws Exception {
        return openListScreen(screen).get().findViewById(R.id.recordings);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Rows are bound through the main looper, so it is drained first, or
        // findViewHolderForAdapterPosition could return null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position, R.id.textViewRecordingname)).getText().toString();
    }

    @Test
    public void eachListShowsItsFoldersRecordingsInNameOrder() throws Exception {
        // Pairs each screen with the folder under "Piano Keyboard" its list is expected to read;
        // the drum pad's folder is "DrumPad".
        Object[][] screens = {{Piano_Activity.class, "Piano"}, {Drumpad_Activity.class, "DrumPad"},
                {Guitar_Activity.class, "Guitar"}, {Violin_Activity.class, "Violin"}, {Xylophone_Activity.class, "Xylophone"}};
        for (Object[] screen : screens) {
            Class<? extends Activity> activity = (Class<? extends Activity>) screen[0];
            File folder = new File(Environment.getExternalStorageDirectory(), "Piano Keyboard/" + screen[1]);
            // First an absent folder, then an empty one after mkdirs: both must give an empty
            // list.
            assertEquals(0, openList(activity).getAdapter().getItemCount());
            folder.mkdirs();
            assertEquals(0, openList(activity).getAdapter().getItemCount());
            // Files are created in the order 200, 100, 300, so expecting 100, 200, 300 shows the
            // list orders rows by name, not by creation.
            for (String recording : new String[]{"1700000000200.mp3", "1700000000100.mp3", "1700000000300.mp3"}) {
                new File(folder, recording).createNewFile();
            }
            RecyclerView list = openList(activity);
            assertEquals(3, list.getAdapter().getItemCount());
            for (int i = 0; i < 3; i++) {
                // Position 0 gives "1700000000" + 1 + "00.mp3", that is the 100 file, then 200 and
                // 300.
                assertEquals("1700000000" + (i + 1) + "00.mp3", name(list, i));
            }
        }
    }

    private static int icon(RecyclerView list, int position) {
        // The shadow drawable tells which resource the icon was loaded from, so icons are compared
        // by resource id, not by pixels.
        return shadowOf(((ImageView) row(list, position, R.id.imageViewPlay)).getDrawable()).getCreatedFromResId();
    }

    private static void assertPlaying(RecyclerView list, int position, boolean playing) {
        assertEquals(playing ? R.drawable.ic_pause : R.drawable.ic_play, icon(list, position));
        assertEquals(playing ? View.VISIBLE : View.GONE, row(list, position, R.id.seekBar).getVisibility());
    }

    /** The rows' player is the adapter's field, under the name the adapter gives it. */
    private static void assertRowsPlay(Class<? extends Activity> screen, String folderName, String playerField) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Piano Keyboard/" + folderName);
        folder.mkdirs();
        new File(folder, "1.mp3").createNewFile();
        new File(folder, "2.mp3").createNewFile();
        new File(folder, "3.mp3").createNewFile();
        // 3.mp3 can't be read: its row doesn't show as playing, and another row still plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(folder, "3.mp3").getAbsolutePath()), new IOException("unreadable"));
        ActivityController<? extends Activity> screenOfList = openListScreen(screen);
        RecyclerView list = screenOfList.get().findViewById(R.id.recordings);
        row(list, 2, R.id.imageViewPlay).performClick();
        assertPlaying(list, 2, false);
        // The failed file must leave the adapter's own playing flag false too, not only the icon.
        assertFalse(ReflectionHelpers.<Boolean>getField(list.getAdapter(), "playing"));

        row(list, 0, R.id.imageViewPlay).performClick();
        assertPlaying(list, 0, true);
        // Read again after each tap, since the row may hold a new player; playerField gives the
        // name each adapter uses.
        MediaPlayer player = ReflectionHelpers.getField(list.getAdapter(), playerField);
        assertEquals(DataSource.toDataSource(new File(folder, "1.mp3").getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // 200 ms of looper time lets posted progress updates run, and the shadow player's position
        // moves with that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SeekBar seekBar = (SeekBar) row(list, 0, R.id.seekBar);
        assertEquals(5000, seekBar.getMax());
        // The 100 ms tolerance allows for an update that ran a little before the last tick.
        assertEquals(player.getCurrentPosition(), seekBar.getProgress(), 100);
        assertTrue(seekBar.getProgress() > 0);
        // Tapping the playing row again stops it.
        row(list, 0, R.id.imageViewPlay).performClick();
        assertPlaying(list, 0, false);
        // END is the state after release(), not merely after stop().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Tapping another row stops the first and plays the other.
        row(list, 0, R.id.imageViewPlay).performClick();
        // Row 1 is tapped while row 0 is playing again.
        row(list, 1, R.id.imageViewPlay).performClick();
        assertPlaying(list, 0, false);
        assertPlaying(list, 1, true);
        player = ReflectionHelpers.getField(list.getAdapter(), playerField);
        assertEquals(DataSource.toDataSource(new File(folder, "2.mp3").getAbsolutePath()), shadowOf(player).getDataSource());
        // Dragging the seek bar seeks.
        seekBar = (SeekBar) row(list, 1, R.id.seekBar);
        // fromUser is true, as a drag reports it; the idle after it lets any posted seek run.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 300, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, player.getCurrentPosition());
        // At the end of the file the row shows the play icon again, and a tap plays it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertPlaying(list, 1, false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        row(list, 1, R.id.imageViewPlay).performClick();
        assertPlaying(list, 1, true);
        player = ReflectionHelpers.getField(list.getAdapter(), playerField);
        assertTrue(player.isPlaying());
        // Leaving the list frees the player, and no progress update runs on.
        screenOfList.pause().stop().destroy();
        // Destroying while row 1 plays must release its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ZERO means nothing is left queued on the main looper, so no repeating progress update
        // outlived the screen.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aRowsButtonPlaysStopsSwitchesSeeksAndShowsPlayAgainAtTheEnd() throws Exception {
        // The two lists keep their player under different field names, "player" and "mediaPlayer".
        assertRowsPlay(Piano_Activity.class, "Piano", "player");
        assertRowsPlay(Xylophone_Activity.class, "Xylophone", "mediaPlayer");
    }
}
