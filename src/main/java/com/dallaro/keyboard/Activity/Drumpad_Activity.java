/*
 * Runs a twelve-pad drum screen. onCreate builds one MediaPlayer per pad from raw sounds, and
 * setMediaPlayer starts the player that matches the tapped pad's view id. The record and pause
 * buttons drive a MediaRecorder that writes microphone audio to a timestamped file, while a
 * Chronometer shows the elapsed time. The two buttons swap visibility, so only one of them shows
 * at a time. Navigation buttons open another instrument or the recordings screen, either directly
 * or after an interstitial ad, in which case the destination waits in pendingTarget for the ad's
 * dismissal callback. onDestroy stops any running recording and releases every player.
 */
package com.dallaro.keyboard.Activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dallaro.keyboard.ActivityRecord.Record_Drumpad;
import com.dallaro.keyboard.R;

import java.io.File;
import java.io.IOException;

public class Drumpad_Activity extends AppCompatActivity implements View.OnClickListener {
    private AdView adView;
    MediaPlayer soundOne, soundTwo, soundThree, soundFour, soundFive, soundSix, soundSeven, soundEight, soundNine, soundTen, soundEleven, soundTwelve;
    ImageView pianoButton, guitarButton, violinButton, xylophoneButton, recordTuneButton, homeButton, recordButton, pauseButton;
    private InterstitialAd interstitialAd;
    /**
     * onClick sets this just before or just after show(), and the dismissal callback reads it once
     * and then resets it to 0. Values 0 and 3 both end in the final finish() branch there.
     */
    private int pendingTarget = 0; // 0 = none, 1 = recording, 2 = piano, 3 = home, 4 = xylophone, 5 = guitar, 6 = violin

    private Chronometer recordTimer;
    private MediaRecorder recorder;
    private String outputFilePath = null;
    private Handler handler = new Handler();

    /**
     * Called only from onAdLoaded, so interstitialAd is non-null when the callbacks are attached.
     */
    private void setAdCallback() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Example: tapping G_btn with an ad ready stores 5, so dismissal opens
                // Guitar_Activity and finishes this screen. Target 1 starts the recordings screen
                // without finish(), so the drum pad stays underneath it.
                if(pendingTarget == 1) {
                    startActivity(new Intent(Drumpad_Activity.this, Record_Drumpad.class));
                } else if (pendingTarget == 2) {
                    startActivity(new Intent(Drumpad_Activity.this, Piano_Activity.class));
                    finish();
                } else if (pendingTarget == 4) {
                    startActivity(new Intent(Drumpad_Activity.this, Xylophone_Activity.class));
                    finish();
                } else if (pendingTarget == 5) {
                    startActivity(new Intent(Drumpad_Activity.this, Guitar_Activity.class));
                    finish();
                } else if (pendingTarget == 6) {
                    startActivity(new Intent(Drumpad_Activity.this, Violin_Activity.class));
                    finish();
                }
                else{
                    // Back or home: leave after the ad
                    finish();
                }
                pendingTarget = 0;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Clearing the field makes later taps take the no-ad branches until another ad
                // loads. In this class a load is requested only from onCreate.
                interstitialAd = null;
                // Ad is showing fullscreen content.
            }
        });
    }

    /**
     * Starts SDK initialization with an empty completion listener and requests an interstitial
     * using the unit id from the interstitial string resource. On success the ad is stored and its
     * callbacks are attached. On failure the field stays null, so every caller navigates without
     * an ad.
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

    /**
     * Shows only the pause button while recording. showPlayView is the inverse, and startRecording
     * also uses it to bring the record button back when starting fails.
     */
    private void showRecordingView() {
        recordButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    private void showPlayView() {
        recordButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    private void startRecording() {
        // MediaRecorder setters must follow its state order: audio source, then output format,
        // then output file and encoder, then prepare and start. Reordering them makes the calls
        // throw IllegalStateException.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        // Recordings go to the Piano Keyboard/DrumPad folder under the external storage root, and
        // mkdirs creates any missing parent folders as well.
        File rootPath = Environment.getExternalStorageDirectory();
        File folder = new File(rootPath.getAbsolutePath() + "/Piano Keyboard/DrumPad");
        if (!folder.exists()) {
            folder.mkdirs();
        }

// Build the output file path in the desired directory
        outputFilePath = rootPath.getAbsolutePath() + "/Piano Keyboard/DrumPad/" + System.currentTimeMillis() + ".mp3";

        // The path above names the file by the current epoch milliseconds, for example .../Piano
        // Keyboard/DrumPad/12345.mp3, so each start writes a new file.
        Log.d("filename", outputFilePath);
        recorder.setOutputFile(outputFilePath);
        // AMR narrowband audio inside the 3GPP container chosen above.
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // When prepare or start throws an IOException nothing is recorded: the recorder is freed,
        // the record button comes back and the timer below does not start.
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {

            e.printStackTrace();
            recorder.release();
            recorder = null;
            showPlayView();
            Toast.makeText(this, "Recording failed.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Resetting the base to now makes the chronometer count from zero for this take. This line
        // is reached only after start succeeded.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    /**
     * Needs a non-null recorder. startRecording hides the pause button again when it fails, and
     * onDestroy checks for null before calling.
     */
    private void stopRecording() {
        // stop() throws a RuntimeException when the recorder never started or captured no data.
        // Catching Exception keeps the release and the timer reset below running.
        String message = "Recording saved successfully.";
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            message = "Recording failed.";
        }
        // Release runs whether or not stop succeeded. Nulling the field lets onDestroy tell that
        // no recording is active.
        recorder.release();
        recorder = null;
        recordTimer.stop();
        // Putting the base back at now makes the stopped timer show zero again.
        recordTimer.setBase(SystemClock.elapsedRealtime());

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * With an ad ready, finish() happens later in the dismissal callback's final branch rather
     * than here.
     */
    @Override
    public void onBackPressed() {
        // Show interstitial ad if it's ready
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            // If the ad isn't ready, just go back
            finish();
        }
    }

    /**
     * The navigation cases follow one pattern: with an ad loaded, show it and store a target code
     * for onAdDismissedFullScreenContent; otherwise act at once. The direct starts here do not
     * call finish(), unlike the path taken after an ad.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recording_tune:
                // Show the interstitial ad if it's ready
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingTarget = 1;
                } else {
                    // If the ad isn't ready, start the Record activity directly
                    startActivity(new Intent(Drumpad_Activity.this, Record_Drumpad.class));
                }
                break;
            case R.id.P_btn:
                // Show the interstitial ad if it's ready
                if (interstitialAd != null) {
                    pendingTarget = 2;
                    interstitialAd.show(this);
                } else {
                    // If the ad isn't ready, start the Piano activity directly
                    startActivity(new Intent(Drumpad_Activity.this, Piano_Activity.class));
                }
                break;
            case R.id.X_btn:
                // Show the interstitial ad if it's ready
                if (interstitialAd != null) {
                    pendingTarget = 4;
                    interstitialAd.show(this);
                } else {
                    // If the ad isn't ready, start the Xylophone activity directly
                    startActivity(new Intent(Drumpad_Activity.this, Xylophone_Activity.class));
                }
                break;
            case R.id.G_btn:
                // Show the interstitial ad if it's ready
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingTarget = 5;
                } else {
                    // If the ad isn't ready, start the Guitar activity directly
                    startActivity(new Intent(Drumpad_Activity.this, Guitar_Activity.class));
                }
                break;
            case R.id.V_btn:
                // Show the interstitial ad if it's ready
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingTarget = 6;
                } else {
                    // If the ad isn't ready, start the Violin activity directly
                    startActivity(new Intent(Drumpad_Activity.this, Violin_Activity.class));
                }
                break;
            case R.id.home:
                if (interstitialAd != null) {
                    pendingTarget = 3;
                    interstitialAd.show(this);
                } else {
                    // No ad is loaded on this branch, so onBackPressed simply finishes.
                    onBackPressed();
                }
                break;

            //Recording Drum Sounds
            case R.id.recording:
                // The view swap comes first, so startRecording can undo it through showPlayView if
                // preparing or starting throws.
                showRecordingView();
                startRecording();
                break;
            case R.id.pause:
                showPlayView();
                stopRecording();
                break;
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_drumpad_);

        loadInterstitialAd();

        //Banner ad
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Defining buttons
        homeButton = findViewById(R.id.home);
        recordButton = findViewById(R.id.recording);
        pauseButton = findViewById(R.id.pause);
        recordTuneButton = findViewById(R.id.recording_tune);

        pianoButton = findViewById(R.id.P_btn);
        guitarButton = findViewById(R.id.G_btn);
        violinButton = findViewById(R.id.V_btn);
        xylophoneButton = findViewById(R.id.X_btn);

        recordTimer = findViewById(R.id.chronometerTimer);
        recordTimer.setBase(SystemClock.elapsedRealtime());

        homeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        recordTuneButton.setOnClickListener(this);

        pianoButton.setOnClickListener(this);
        guitarButton.setOnClickListener(this);
        violinButton.setOnClickListener(this);
        xylophoneButton.setOnClickListener(this);

        // Each pad gets its own player. Pads nine to twelve reuse the one, fv, four and three
        // sounds through separate instances, so a pad and its twin can sound at the same time.
        soundOne = MediaPlayer.create(this, R.raw.one);
        soundTwo = MediaPlayer.create(this, R.raw.two);
        soundThree = MediaPlayer.create(this, R.raw.three);
        soundFour = MediaPlayer.create(this, R.raw.four);
        soundFive = MediaPlayer.create(this, R.raw.fv);
        soundSix = MediaPlayer.create(this, R.raw.sixth);
        soundSeven = MediaPlayer.create(this, R.raw.seventh);
        soundEight = MediaPlayer.create(this, R.raw.eighth);
        soundNine = MediaPlayer.create(this, R.raw.one);
        soundTen = MediaPlayer.create(this, R.raw.fv);
        soundEleven = MediaPlayer.create(this, R.raw.four);
        soundTwelve = MediaPlayer.create(this, R.raw.three);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running is stopped and saved, which frees the microphone.
        if (recorder != null) {
            stopRecording();
        }
        // Releases all twelve players created in onCreate.
        for (MediaPlayer sound : new MediaPlayer[]{soundOne, soundTwo, soundThree, soundFour, soundFive, soundSix,
                soundSeven, soundEight, soundNine, soundTen, soundEleven, soundTwelve}) {
            sound.release();
        }
    }

    /**
     * Maps the twelve pad view ids to their players, and any other id plays nothing. Calling
     * start() on a player that has finished replays it from the beginning. A tap while that player
     * is still playing does not restart it.
     */
    public void setMediaPlayer(View v) {
        switch (v.getId()) {
            case R.id.imageButton1:
                soundOne.start();
                break;
            case R.id.imageButton2:
                soundTwo.start();
                break;
            case R.id.imageButton3:
                soundThree.start();
                break;
            case R.id.imageButton4:
                soundFour.start();
                break;
            case R.id.imageButton5:
                soundFive.start();
                break;
            case R.id.imageButton6:
                soundSix.start();
                break;
            case R.id.imageButton7:
                soundSeven.start();
                break;
            case R.id.imageButton8:
                soundEight.start();
                break;
            case R.id.imageButton9:
                soundNine.start();
                break;
            case R.id.imageButton10:
                soundTen.start();
                break;
            case R.id.imageButton11:
                soundEleven.start();
                break;
            case R.id.imageButton12:
                soundTwelve.start();
                break;
        }
    }
}
