/*
 * Launches the app's start screen as the launcher would and checks its five-page slider, its
 * arrows, its page buttons and back, with ads loading and failing. The page in view is found by
 * scroll position, since a ViewPager also keeps neighbouring pages as children. Steps that may
 * wait on an ad are checked twice: right after the click and again after the main looper is idled,
 * which runs whatever was posted. Tests that set the static ad flag rely on @After to clear it.
 */
package com.dallaro.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dallaro.keyboard.Activity.Drumpad_Activity;
import com.dallaro.keyboard.Activity.Guitar_Activity;
import com.dallaro.keyboard.Activity.Piano_Activity;
import com.dallaro.keyboard.Activity.Violin_Activity;
import com.dallaro.keyboard.Activity.Xylophone_Activity;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @After
    public void adsLoadAgain() {
        // A test that sets failLoads leaves it set, and the static field outlives the test
        // instance.
        InterstitialAd.failLoads = false;
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    private StartActivity launch() throws Exception {
        // Resolves the manifest's launcher activity, and the cast below fails if that activity is
        // not StartActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dallaro.keyboard");
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (StartActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Shows page i and returns its view, the pager's child that fills the screen. */
    private View page(ViewPager pager, int i) {
        // false skips the smooth scroll, so once idled the pager rests exactly at the page's
        // offset.
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < pager.getChildCount(); c++) {
            // Only the child in view has its left edge at the pager's scroll X; kept neighbours
            // sit to either side.
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(c);
            }
        }
        // Reached if no child lines up with the scroll position after idling.
        throw new AssertionError("no page " + i);
    }

    private static int resourceOf(View page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sliderShowsFivePagesInInstrumentOrder() throws Exception {
        ViewPager pager = launch().findViewById(R.id.smoolider);
        // The expected order is piano, xylophone, guitar, violin, drum, the same order the button
        // test uses for the screens it starts.
        int[] images = {R.drawable.png_piano, R.drawable.png_xylophone, R.drawable.png_guitar, R.drawable.png_violine, R.drawable.png_drum};
        int[] buttons = {R.drawable.btn_piano, R.drawable.btn_xylophone, R.drawable.btn_guitar, R.drawable.btn_violine, R.drawable.btn_drumpad};
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View page = page(pager, i);
            assertEquals(images[i], resourceOf(page, R.id.img_main));
            assertEquals(buttons[i], resourceOf(page, R.id.button));
            // bg_square is 1600 x 1300: halved is the largest step that keeps it at least 800 x 650.
            BitmapDrawable background = (BitmapDrawable) ((ImageView) page.findViewById(R.id.img_slider)).getDrawable();
            assertEquals(800, background.getBitmap().getWidth());
        }
    }

    /** Clicks the arrow once a step: the page right after the click, and once the ad is closed. */
    private static void assertSteps(ViewPager pager, View arrow, int[] afterClick, int[] afterAd) {
        // afterClick and afterAd are parallel arrays with one entry per click.
        for (int i = 0; i < afterClick.length; i++) {
            arrow.performClick();
            assertEquals(afterClick[i], pager.getCurrentItem());
            idle();
            assertEquals(afterAd[i], pager.getCurrentItem());
        }
    }

    @Test
    public void arrowsMoveOnePageWithinLimitsAndWaitForTheAdLeavingPagesOneAndThree() throws Exception {
        StartActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.smoolider);
        View left = activity.findViewById(R.id.img_leftArrow);
        View right = activity.findViewById(R.id.img_rightArrow);
        // On page 0 the left arrow leaves the pager where it is.
        left.performClick();
        assertEquals(0, pager.getCurrentItem());
        // Traced: 0 to 1 at once; the step off page 1 holds on 1 until idle, then 2; 2 to 3 at
        // once; off 3 it holds until idle, then 4; at 4 a click stays.
        assertSteps(pager, right, new int[]{1, 1, 3, 3, 4}, new int[]{1, 2, 3, 4, 4});
        // Leftward only the step off page 1 waits for idle; at page 0 a click stays.
        assertSteps(pager, left, new int[]{3, 2, 1, 1, 0}, new int[]{3, 2, 1, 0, 0});
        // A swipe to page 3 is where the arrows start from next.
        pager.setCurrentItem(3, true);
        left.performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void arrowsMoveAtOnceWhenNoAdIsLoaded() throws Exception {
        // Set before launch so the screen is built with loads already failing.
        InterstitialAd.failLoads = true;
        StartActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.smoolider);
        activity.findViewById(R.id.img_rightArrow).performClick();
        activity.findViewById(R.id.img_rightArrow).performClick();
        // Both steps land without idling, including the step off page 1 that waited in the test
        // above.
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.img_leftArrow).performClick();
        activity.findViewById(R.id.img_leftArrow).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void pageButtonsOpenTheirInstruments() throws Exception {
        ViewPager pager = launch().findViewById(R.id.smoolider);
        Class<?>[] screens = {Piano_Activity.class, Xylophone_Activity.class, Guitar_Activity.class, Violin_Activity.class, Drumpad_Activity.class};
        for (int i = 0; i < 5; i++) {
            page(pager, i).findViewById(R.id.button).performClick();
            // Taking each intent off the queue leaves the next loop reading only its own page's
            // intent.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void backFinishesAfterTheAdOrAtOnceWithout() throws Exception {
        StartActivity activity = launch();
        activity.onBackPressed();
        // With an ad loaded, back does not finish the screen until the main looper runs what was
        // posted.
        assertFalse(activity.isFinishing());
        idle();
        assertTrue(activity.isFinishing());

        InterstitialAd.failLoads = true;
        // A new launch is needed, as the first activity is already finishing.
        activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
