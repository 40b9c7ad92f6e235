/*
 * Runs the xylophone screen: an eight-key multi-touch keyboard that plays loaded sounds,
 * microphone recording to a timestamped file, and buttons that open the other instrument screens.
 * onCreate loads the ads, binds the views, sizes the keyboard, loads the sounds and installs a
 * touch listener. That listener turns each touch event into key states through findKeyAt, keeping
 * pressedState and pointerIndex between events. onClick and the interstitial's dismissal callback
 * share pendingAction, so a tap made while an ad is ready is carried out only after the ad closes.
 * startRecording, stopRecording and onDestroy share the recorder field, which is non-null only
 * while a recording is running.
 */
package com.dallaro.keyboard.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dallaro.keyboard.ActivityRecord.Record_xylophone;
import com.dallaro.keyboard.R;
import com.dallaro.keyboard.sound.SoundManager;

import java.io.File;
import java.io.IOException;

public class Xylophone_Activity extends AppCompatActivity implements View.OnClickListener {
    ImageView homeButton;
    ImageView recordButton;
    ImageView pauseButton;
    ImageView recordTuneButton;
    ImageView pianoButton;
    ImageView drumpadButton;
    ImageView violinButton;
    ImageView guitarButton;
    private MediaRecorder recorder;
    private Chronometer chronometer;
    private String recordingPath = null;
    private AdView adView;
    /**
     * Null until an interstitial loads, and set back to null as soon as it is shown; every
     * navigation branch tests it to choose between showing the ad and acting directly.
     */
    private InterstitialAd interstitialAd;
    /**
     * Target to open when the ad is dismissed: 0 leaves, 1 record screen, 2 piano, 3 violin, 4
     * drumpad, 5 guitar.
     */
    private int pendingAction = 0;
    private Handler handler = new Handler();
    /**
     * Shared field, used as the loop index in onCreate and briefly as the keyboard height in
     * pixels.
     */
    int counter;
    /**
     * Parallel arrays indexed 0 to 7 by key; the same index is the sound id given to SoundManager,
     * and for each key exactly one of the two images is visible.
     */
    private ImageView[] normalKeys, pressedKeys;
    private FrameLayout keyboardLayout;

    /**
     * Both hold -1 for a released key; pressedState holds 1 while the key is down, and
     * pointerIndex holds the event index of the pointer on it. Both keep their values between
     * touch events.
     */
    private int[] pointerIndex, pressedState;
    private Animation fadeAnimations[];

    /*
     * Set the full screen callback
     */
    private void setFullScreenCallback() {
        // Called only from onAdLoaded, right after the field is assigned, so interstitialAd is
        // non-null here.
        interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Case 1 keeps this activity below Record_xylophone, while home (0) and the
                        // instrument targets finish it.
                        switch (pendingAction) {
                            case 0:
                                finish();
                                break;
                            case 1:
                                startActivity(new Intent(Xylophone_Activity.this, Record_xylophone.class));
                                break;
                            case 2:
                                startActivity(new Intent(Xylophone_Activity.this, Piano_Activity.class));
                                finish();
                                break;
                            case 3:
                                startActivity(new Intent(Xylophone_Activity.this, Violin_Activity.class));
                                finish();
                                break;
                            case 4:
                                startActivity(new Intent(Xylophone_Activity.this, Drumpad_Activity.class));
                                finish();
                                break;
                            case 5:
                                startActivity(new Intent(Xylophone_Activity.this, Guitar_Activity.class));
                                finish();
                                break;
                        }
                        // Reset so that a later dismissal defaults to leaving the screen.
                        pendingAction = 0;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing on show makes each loaded ad appear once. This class loads only
                        // one ad, in onCreate, so later taps navigate directly.
                        interstitialAd = null;
                    }
                });
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recording still running is stopped and saved, which frees the microphone.
        if (recorder != null) {
            stopRecording();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * Check if the key is in between coordinates
     */
    private int findKeyAt(int x, int y) {
        // Returns the first key whose bounds strictly contain the point. The bounds come from
        // getLeft and getTop, which are relative to the key's parent. Example: a key at left 100
        // and width 50 matches x from 101 to 149, but not 100 or 150.
        for (int i = 0; i < normalKeys.length; i++) {
            int keyCoordinates[] = {normalKeys[i].getLeft(), normalKeys[i].getTop()};
            if (x > keyCoordinates[0] && y > keyCoordinates[1] && x < keyCoordinates[0] + normalKeys[i].getWidth()
                    && y < keyCoordinates[1] + normalKeys[i].getHeight()) {
                return i;
            }
        }
        // -1 when the point is on no key or exactly on a key's edge.
        return -1;
    }


    /*
     * Load and CALL the interstitial ads
     */
    private void loadInterstitialAd() {
        // The load below is requested right away and does not wait for this listener.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        // The result arrives later through the callback, so until then interstitialAd stays null
        // and taps navigate without an ad.
        InterstitialAd.load(this, getResources().getString(R.string.interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Xylophone_Activity.this.interstitialAd = interstitialAd;
                        setFullScreenCallback();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }


    /*
     * Change the stop button with record button in upper right corner
     */
    private void showStopButton() {
        recordButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /*
     * Change the record button with stop button in upper right corner
     */
    private void showRecordButton() {
        recordButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    /*
     * Set on click listeners
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //go to the Home screen
            case R.id.home:
                // With an ad, pendingAction 0 leaves the screen after dismissal. Without one,
                // onBackPressed leaves it.
                if (interstitialAd != null) {
                    // pendingAction can be set after show() because the dismissal callback runs
                    // only once the user closes the ad.
                    interstitialAd.show(this);
                    pendingAction = 0;
                } else {
                    onBackPressed();
                }
                break;

            //start recording
            case R.id.recording:
                // The stop button appears before recording starts; startRecording brings the
                // record button back if prepare fails.
                showStopButton();
                startRecording();

                break;

            //stop recording
            case R.id.pause:
                // stopRecording dereferences recorder, so it relies on an earlier successful
                // startRecording.
                showRecordButton();
                stopRecording();
                break;

            //Go to the record tune screen
            case R.id.recording_tune:
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingAction = 1;
                } else {
                    startActivity(new Intent(this, Record_xylophone.class));
                }
                break;

            //go to the piano Activity
            case R.id.P_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingAction = 2;

                } else {
                    startActivity(new Intent(this, Piano_Activity.class));
                }
                break;

            //go to the Drumpad Activity
            case R.id.D_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingAction = 4;

                } else {
                    startActivity(new Intent(this, Drumpad_Activity.class));
                }
                break;

            //go to the Guitar Activity
            case R.id.G_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingAction = 5;

                } else {
                    startActivity(new Intent(this, Guitar_Activity.class));
                }
                break;

            //go to the Violin Activity
            case R.id.V_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingAction = 3;

                } else {
                    startActivity(new Intent(this, Violin_Activity.class));
                }
                break;
        }
    }

    /*
     * Load the banner ad
     */
    private void loadBannerAd() {
        final AdView bannerView = new AdView(this);
        bannerView.setAdSize(AdSize.SMART_BANNER);

        bannerView.setAdUnitId(getString(R.string.banner));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads through adView, so onCreate must assign adView before it calls this method.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A refreshed banner reports another load; the view it placed before comes out first.
                if (bannerView != null) {
                    adView.removeView(bannerView);
                }
                adView.addView(bannerView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        bannerView.removeAllViews();
    }

    /*
     * OnCreate method
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views are bound before any listener that uses them is attached, and
        // the keys and sounds are set up before the touch listener can fire.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xylophone_);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        //initialization de the ads and load interstitial ad
        loadInterstitialAd();

        //initialization of the banner ad
        adView = findViewById(R.id.adView);
        // Relies on adView having been found on the line above.
        loadBannerAd();

        //Initialization of the ImageViews
        homeButton = findViewById(R.id.home); // Home Button
        recordButton = findViewById(R.id.recording); // Recording start button
        pauseButton = findViewById(R.id.pause); // Recording stop button
        recordTuneButton = findViewById(R.id.recording_tune); // Recording tune button
        pianoButton = findViewById(R.id.P_btn); // Piano button in middle of the screen
        drumpadButton = findViewById(R.id.D_btn); // Drumpad button in middle of the screen
        guitarButton = findViewById(R.id.G_btn); // Guitar button in middle of the screen
        violinButton = findViewById(R.id.V_btn); // Violin button in middle of the screen

        // set base of the chronometer to the time when is called
        chronometer = findViewById(R.id.chronometerTimer);
        chronometer.setBase(SystemClock.elapsedRealtime());

        // Setting onclick listeners to all buttons and view -- ImageViews Piano, Xyloplhone, Guitar, Drumpad, Home, Record tune, Recording start, Recording stop
        homeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        recordTuneButton.setOnClickListener(this);
        pianoButton.setOnClickListener(this);
        drumpadButton.setOnClickListener(this);
        guitarButton.setOnClickListener(this);
        violinButton.setOnClickListener(this);

        fadeAnimations = new Animation[8];
        for (counter = 0; counter < fadeAnimations.length; counter++)
            fadeAnimations[counter] = AnimationUtils.loadAnimation(this, R.anim.alphabet_anim);

        {

            // All keys start released, so the first touch on any key counts as a press and plays
            // its sound.
            pressedState = new int[8];
            for (counter = 0; counter < pressedState.length; counter++)
                pressedState[counter] = -1;// pressedState[] stores current state of each key if pressed or not

            pointerIndex = new int[8];
            for (counter = 0; counter < pointerIndex.length; counter++)
                pointerIndex[counter] = -1;// pointerIndex[] stores the index of pointer which has touched the screen

            // init comes before loadSound. Sound ids 0 to 7 follow the scale from c1 to c2 and
            // match the key indices that playSound receives.
            SoundManager.init(this);

            SoundManager.loadSound(0,R.raw.c1);
            SoundManager.loadSound(1,R.raw.d);
            SoundManager.loadSound(2,R.raw.e);
            SoundManager.loadSound(3,R.raw.f);
            SoundManager.loadSound(4,R.raw.g);
            SoundManager.loadSound(5,R.raw.a);
            SoundManager.loadSound(6,R.raw.b);
            SoundManager.loadSound(7,R.raw.c2);


            normalKeys = new ImageView[8];
            normalKeys[0] = findViewById(R.id.b1);
            normalKeys[1] = findViewById(R.id.b2);
            normalKeys[2] = findViewById(R.id.b3);
            normalKeys[3] = findViewById(R.id.b4);
            normalKeys[4] = findViewById(R.id.b5);
            normalKeys[5] = findViewById(R.id.b6);
            normalKeys[6] = findViewById(R.id.b7);
            normalKeys[7] = findViewById(R.id.b8);

            pressedKeys = new ImageView[8];
            pressedKeys[0] = findViewById(R.id.bb1);
            pressedKeys[1] = findViewById(R.id.bb2);
            pressedKeys[2] = findViewById(R.id.bb3);
            pressedKeys[3] = findViewById(R.id.bb4);
            pressedKeys[4] = findViewById(R.id.bb5);
            pressedKeys[5] = findViewById(R.id.bb6);
            pressedKeys[6] = findViewById(R.id.bb7);
            pressedKeys[7] = findViewById(R.id.bb8);


            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The keyboard height is 80% of the shorter screen side. Example: a 2340 by 1080
            // display gives min 1080, and 1080 * 0.8 = 864 pixels.
            counter = dm.heightPixels;
            if (counter >= dm.widthPixels)
                counter = dm.widthPixels;
            counter = (int) (counter * .8f);

            FrameLayout backgroundLayout = findViewById(R.id.abc_bgr);
            backgroundLayout.getLayoutParams().height = counter;

            keyboardLayout = findViewById(R.id.abc);
            keyboardLayout.getLayoutParams().height = counter;


            // Start with every key showing its released image, matching pressedState.
            for (ImageView k : pressedKeys)
                k.setVisibility(View.INVISIBLE);
            for (ImageView k : normalKeys)
                k.setVisibility(View.VISIBLE);


            // Each event rebuilds the full key state from every pointer it carries and compares it
            // with pressedState. That lets several fingers play at once and lets a finger slide
            // from key to key.
            keyboardLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int pointerCount = event.getPointerCount();//number of pointers have touched the screen
                    int actionIndex = event.getActionIndex();//index of the pointer that has triggered the event

                    // Rebuilt from scratch for each event, so a key whose finger has moved away
                    // becomes -1 again.
                    int[] newState = new int[8];//newState[] stores new state of keys

                    for (int i = 0; i < 8; i++)
                        newState[i] = -1;
                    for (int i = 0; i < pointerCount; i++) {
                        int x = (int) event.getX(i);
                        int y = (int) event.getY(i);
                        int actionMasked = event.getActionMasked();
                        int keyIndex = findKeyAt(x, y);
                        if (keyIndex != -1) {
                            newState[keyIndex] = 1;
                            // When two pointers are on the same key, the later index in this loop
                            // wins.
                            pointerIndex[keyIndex] = i;
                        }
                        // On ACTION_UP or ACTION_POINTER_UP the lifting pointer is still in the
                        // event, so its key has to be cleared here. Example: fingers 0 on key 2
                        // and 1 on key 5; finger 1 lifts, actionIndex is 1, pointerIndex[5] is 1,
                        // so key 5 is released and key 2 stays down.
                        if (actionMasked == MotionEvent.ACTION_UP
                                || actionMasked == MotionEvent.ACTION_POINTER_UP) {

                            if (keyIndex != -1 && pointerIndex[keyIndex] == actionIndex)
                                newState[keyIndex] = -1;
                        }
                    }
                    // Released keys forget their pointer, so a stale index cannot match a later
                    // lift.
                    for (int i = 0; i < 8; i++) {
                        if (newState[i] == -1) {
                            pointerIndex[i] = -1;
                        }
                    }
                    for (int i = 0; i < pressedState.length; i++) {
                        // Sound plays only on the change from released to pressed. Holding a key
                        // or moving within it plays nothing more, while sliding onto a neighbour
                        // plays the neighbour once.
                        if (pressedState[i] == -1 && newState[i] == 1) {
                            pressedState[i] = 1;

                            SoundManager.playSound(i);
                        } else {
                            pressedState[i] = newState[i];
                        }
                        // Swap the images so the pressed one is visible exactly while pressedState
                        // is 1.
                        if (pressedState[i] == -1) {
                            pressedKeys[i].setVisibility(View.INVISIBLE);
                            normalKeys[i].setVisibility(View.VISIBLE);
                        } else {
                            pressedKeys[i].setVisibility(View.VISIBLE);
                            normalKeys[i].setVisibility(View.INVISIBLE);
                        }
                    }
                    // Returning true keeps this view as the receiver of the later move and up
                    // events of the gesture.
                    return true;
                }
            });

        }
    }


    @Override
    public void onBackPressed() {
        // Back uses the default behaviour and shows no ad; home, with an ad loaded, shows the ad
        // first and then finishes on dismissal.
        super.onBackPressed();
    }


    /*
     * Start recording and save it at the save path It calling folder name Xylophone
     */
    private void startRecording() {
        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, and only after that prepare and start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath() + "/Piano Keyboard/Xylophone"); // Xylophone Folder
        if (!file.exists()) {
            file.mkdirs();
        }
        // The millisecond timestamp gives each recording a distinct name, for example
        // 1700000000000.mp3 in the Xylophone folder.
        recordingPath = root.getAbsolutePath() + "/Piano Keyboard/Xylophone/" + System.currentTimeMillis() + ".mp3";
        Log.d("filename", recordingPath);
        recorder.setOutputFile(recordingPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // When prepare() fails nothing is recorded: the recorder is freed, the record button comes
        // back and the chronometer does not start.
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException exception) {
            exception.printStackTrace();
            recorder.release();
            recorder = null;
            showRecordButton();
            Toast.makeText(this, "Recording failed.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The base is reset at start, so the timer shows elapsed recording time from zero.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

    }

    /*
     * Stop recording and show a small message
     */
    private void stopRecording() {
        // Stays the success text unless stop() throws.
        String message = "Recording saved successfully.";
        try {
            // Catching Exception covers stop() throwing when no audio was captured. Nothing is
            // saved then, and release() still runs.
            recorder.stop();

        } catch (Exception exception) {
            exception.printStackTrace();
            message = "Recording failed.";
        }
        // Runs on both paths. Nulling recorder also tells onDestroy that nothing is left to stop.
        recorder.release();
        recorder = null;

        chronometer.stop();
        // The base is reset so the stopped timer reads zero until the next recording.
        chronometer.setBase(SystemClock.elapsedRealtime());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
