/*
 * Shows a five-page instrument slider with left and right arrows, and some of the steps between
 * pages are gated behind an interstitial ad. currentPage is the shared index: the arrow listeners
 * change it and call setCurrentItem, onPageSelected copies the selected position back into it, and
 * the ad dismissal callback applies a pending step. An arrow press that triggers an ad stores its
 * direction in pendingAction, and the move happens only once the ad closes, after which another ad
 * is requested. The back button takes the same ad-then-finish path. The pages are PagerItem
 * objects built from bgImages and handed, along with the instrument image arrays, to
 * SliderAdapter.
 */
package com.dallaro.keyboard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.av.smoothviewpager.Smoolider.SmoothViewpager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dallaro.keyboard.c.SliderAdapter;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity {

    private SmoothViewpager viewPager;
    private ImageView leftArrow, rightArrow;
    private List<PagerItem> items;
    /**
     * The page last passed to updateTransition; it starts at 0.
     */
    private int lastPage;
    private int currentPage = 0;
    private InterstitialAd interstitialAd;
    /**
     * Arrow moves leave 1 or 2 here after their ad, so onBackPressed writes 0 itself before the ad
     * is dismissed.
     */
    private int pendingAction = 0; // 0: none, 1: back, 2: forward

    /**
     * Its length of 5 sets both the number of pager items and the right-arrow limit. Every entry
     * is the same background.
     */
    private final int[] bgImages = {
            R.drawable.bg_square,
            R.drawable.bg_square,
            R.drawable.bg_square,
            R.drawable.bg_square,
            R.drawable.bg_square
    };

    /**
     * Passed together with instrumentButtons to SliderAdapter, one entry per page in the same
     * order as bgImages.
     */
    private int[] instrumentImages = {
            R.drawable.png_piano,
            R.drawable.png_xylophone,
            R.drawable.png_guitar,
            R.drawable.png_violine,
            R.drawable.png_drum
    };

    private int[] instrumentButtons = {
            R.drawable.btn_piano,
            R.drawable.btn_xylophone,
            R.drawable.btn_guitar,
            R.drawable.btn_violine,
            R.drawable.btn_drumpad
    };

    /**
     * Attached once for each loaded ad. For arrow moves the step is applied here; for example,
     * pendingAction 2 on page 3 moves to page 4, and then a fresh ad is requested. The back case
     * finishes without reloading.
     */
    private void setAdCallback() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {

                if (pendingAction == 1) {
                    // Ad closed after left arrow
                    currentPage--;
                    viewPager.setCurrentItem(currentPage, true);
                    loadInterstitialAd(); // preload next ad
                }
                else if (pendingAction == 2) {
                    // Ad closed after right arrow click
                    currentPage++;
                    viewPager.setCurrentItem(currentPage, true);
                    loadInterstitialAd();
                }
                else {
                    // Back button after ad closed
                    finish();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Nulled when the ad shows, so the arrow and back handlers take their no-ad
                // branches until the reload requested after dismissal arrives.
                interstitialAd = null;
            }
        });
    }


    // Initializing the PagerItems that are used by the slider adapter
    private void initItems() {
        // One item per bgImages entry, so there are five items.
        items = new ArrayList<>();

        for (int i = 0; i < bgImages.length; i++) {
            PagerItem item = new PagerItem();
            item.setImageRes(bgImages[i]);
            items.add(item);
        }
    }

    /**
     * Same flow as the drum pad screen: initialize the SDK, then store the loaded ad and attach
     * its callbacks, or leave the field null on failure.
     */
    private void loadInterstitialAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                setAdCallback();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                interstitialAd = null;
            }
        });
    }

    /* Define the transition and its reverse transition */
    private void updateTransition(int toPage) {
        // Moving to a lower page than last time selects the left and bottom slide pair; otherwise
        // the right and top pair is kept. lastPage is updated in both cases. Example: with
        // lastPage 3 and toPage 1, slide_in_left and slide_out_right are chosen and 1 is stored.
        int in = R.anim.slide_in_right;
        int out = R.anim.slide_out_left;
        int transition[] = new int[]{in, out};
        int fadeIn = R.anim.slide_in_top;
        int fadeOut = R.anim.slide_out_bottom;
        int fadeTransition[] = new int[]{fadeIn, fadeOut};
        if (toPage < lastPage) {
            lastPage = toPage;
            transition[0] = R.anim.slide_in_left;
            transition[1] = R.anim.slide_out_right;
            fadeTransition[0] = R.anim.slide_in_bottom;
            fadeTransition[1] = R.anim.slide_out_top;
        } else {
            lastPage = toPage;
        }
    }

    @Override
    public void onBackPressed() {

        // Show interstitial ad when exiting activity
        if (interstitialAd != null) {
            interstitialAd.show(StartActivity.this);
            // Written after show(), but the dismissal callback reads it only once the ad closes,
            // so 0 sends it to finish().
            pendingAction = 0; // exit after ad
        } else {
            // Ad not loaded: exit directly
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        viewPager = findViewById(R.id.smoolider);
        leftArrow = findViewById(R.id.img_leftArrow);
        rightArrow = findViewById(R.id.img_rightArrow);
        loadInterstitialAd();

        //left arrow
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Page 0 has no left neighbour, so presses there do nothing. Only the step from
                // page 1 to page 0 can show an ad.
                if (currentPage > 0) {

                    // Show interstitial only when leaving page 1
                    if (currentPage == 1) {

                        if (interstitialAd != null) {
                            interstitialAd.show(StartActivity.this);
                            pendingAction = 1;      // wait for ad dismissal
                        } else {
                            // If ad not ready, navigate immediately
                            currentPage--;
                            viewPager.setCurrentItem(currentPage, true);
                        }
                    }
                    else {
                        // Normal navigation (no ad)
                        currentPage--;
                        viewPager.setCurrentItem(currentPage, true);
                    }
                }
            }
        });





        // for right arrow
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With five pages the limit is 4. The steps from 1 to 2 and from 3 to 4 can show
                // an ad; the others move at once.
                if (currentPage < bgImages.length - 1) {
                    // Show interstitial only when leaving page 1 or 3
                    if (currentPage == 1 || currentPage == 3) {
                        if (interstitialAd != null) {
                            interstitialAd.show(StartActivity.this);
                            pendingAction = 2; // mark: after ad dismissal, go forward
                        } else {
                            currentPage++;
                            viewPager.setCurrentItem(currentPage, true);
                        }
                    } else {
                        // For other pages, normal navigation without ad
                        currentPage++;
                        viewPager.setCurrentItem(currentPage, true);
                    }
                }
            }
        });





        // The items must exist before the adapter is built, because the list is passed to its
        // constructor.
        initItems();
        viewPager.setAdapter(new SliderAdapter(items, getApplicationContext(), instrumentImages, instrumentButtons, this));




        /* Add a page change listener */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Called for every page change, whether it comes from setCurrentItem or from the
                // user, so lastPage and currentPage follow both.
                updateTransition(position);
                // Keeps currentPage equal to the position passed to onPageSelected, so later arrow presses
                // start from it.
                currentPage = position;
                Log.e("position", "" + position);
            }

            @Override
            public void onPageScrolled(int state, float position, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
