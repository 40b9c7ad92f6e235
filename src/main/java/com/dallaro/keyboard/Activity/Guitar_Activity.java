/*
 * Runs the guitar screen's controls: buttons that switch to the other instrument screens or to
 * Record_Guitar, and a record/pause pair that captures microphone audio to a timestamped file on
 * external storage while a chronometer counts. onCreate loads a banner and one interstitial ad.
 * When a navigation button is pressed and that ad is ready, the ad is shown and pendingTarget
 * records where to go; the dismissal callback then performs that navigation. Without a ready ad
 * the navigation happens at once. The recorder field holds a MediaRecorder from startRecording
 * until stopRecording, or until a failed prepare clears it.
 */
package com.dallaro.keyboard.Activity;

import android.content.Intent;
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

import androidx.annotation.NonNull;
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
import com.dallaro.keyboard.ActivityRecord.Record_Guitar;
import com.dallaro.keyboard.R;

import java.io.File;
import java.io.IOException;

public class Guitar_Activity extends AppCompatActivity implements View.OnClickListener {

    ImageView pianoButton, xylophoneButton, drumButton, violinButton, recordTuneButton, recordButton, pauseButton, homeButton;
    private Chronometer chronometer;
    private MediaRecorder recorder;
    Handler handler = new Handler();
    private String outputPath = null;
    /**
     * Navigation code read by the ad's dismissal callback. It is set only by the button that
     * showed the ad and reset to 0 after each dismissal, so the home and back paths, which leave
     * it alone, end in finish.
     */
    private int pendingTarget = 0;


    /**
     * Holds a loaded interstitial until it is shown; null means none is ready, and every button
     * then navigates directly.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Called from onAdLoaded, so interstitialAd is non-null when the callback is attached.
     */
    private void setupAdCallback() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Codes here are 1 Record_Guitar, 2 Piano, 3 Xylophone, 4 Drumpad, 5 Violin; any
                // other value, including 0, only finishes.
                if (pendingTarget == 1) {
                    startActivity(new Intent(Guitar_Activity.this, Record_Guitar.class));
                } else if (pendingTarget == 2) {
                    startActivity(new Intent(Guitar_Activity.this, Piano_Activity.class));
                    // finish closes this screen, so pressing back on the new instrument screen
                    // does not return here; code 1 opens Record_Guitar without it and keeps this
                    // screen underneath.
                    finish();
                } else if (pendingTarget == 3) {
                    startActivity(new Intent(Guitar_Activity.this, Xylophone_Activity.class));
                    finish();
                } else if (pendingTarget == 4) {
                    startActivity(new Intent(Guitar_Activity.this, Drumpad_Activity.class));
                    finish();
                } else if (pendingTarget == 5) {
                    startActivity(new Intent(Guitar_Activity.this, Violin_Activity.class));
                    finish();
                } else {

                    finish();
                }
                pendingTarget = 0;
            }

            @Override
            public void onAdShowedFullScreenContent() {

                // Clearing the field once the ad appears makes it single-use, because
                // loadInterstitial runs only from onCreate; later presses navigate without an ad.
                interstitialAd = null;

            }
        });
    }

    private void loadInterstitial() {
        // The initialization listener is empty, and the load below starts right away without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override

            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from the interstitial string resource. The load result arrives
        // asynchronously, so until onAdLoaded runs, every button navigates directly.
        InterstitialAd.load(this, getResources().getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
                setupAdCallback();

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guitar);
        loadInterstitial();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        homeButton = findViewById(R.id.home1);
        recordButton = findViewById(R.id.recording);
        pauseButton = findViewById(R.id.pause);
        recordTuneButton = findViewById(R.id.recording_tune);
        pianoButton = findViewById(R.id.P_btn);
        drumButton = findViewById(R.id.D_btn);
        violinButton = findViewById(R.id.V_btn);
        xylophoneButton = findViewById(R.id.X_btn);
        chronometer = findViewById(R.id.chronometerTimer);
        // Setting the base to the current elapsed time makes the timer read zero before any
        // recording.
        chronometer.setBase(SystemClock.elapsedRealtime());

        homeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        recordTuneButton.setOnClickListener(this);
        pianoButton.setOnClickListener(this);
        drumButton.setOnClickListener(this);
        violinButton.setOnClickListener(this);
        xylophoneButton.setOnClickListener(this);



    }


    /**
     * Called just before startRecording so that pause is showing while audio is captured;
     * showPauseControls reverses it.
     */
    private void showRecordingControls() {
        recordButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);

    }

    private void showPauseControls() {
        recordButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    // method to start recording audio
    private void startRecording() {
        // instantiate a new MediaRecorder object
        recorder = new MediaRecorder();
        // set the audio source to be the microphone
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare and start. Setting the encoder before the format throws an
        // IllegalStateException.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // set the output path for the audio file
        File external = Environment.getExternalStorageDirectory();

        File file = new File(external.getAbsolutePath() + "/Piano Keyboard/Guitar");

        if (!file.exists()) {
            file.mkdirs();
        }

        // Each file is named by System.currentTimeMillis, so a new recording does not overwrite an
        // earlier one unless two start in the same millisecond.
        outputPath = external.getAbsolutePath() + "/Piano Keyboard/Guitar/"
                + System.currentTimeMillis() + ".mp3";
        Log.d("filename", outputPath);
        recorder.setOutputFile(outputPath);
        // set the audio encoder to AMR_NB
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // An IOException from prepare skips start: nothing is recorded, so the recorder is freed,
        // the record button comes back and the chronometer below does not start.
        try {
            // prepare the recorder to begin recording
            recorder.prepare();
            // start recording
            recorder.start();
        } catch (IOException e) {
            // handle any exceptions
            e.printStackTrace();
            // Nulling the field keeps onDestroy from calling stopRecording on a recorder that
            // never started.
            recorder.release();
            recorder = null;
            showPauseControls();
            Toast.makeText(this, "Recording failed.", Toast.LENGTH_SHORT).show();
            return;
        }

        // start the chronometer
        chronometer.setBase(SystemClock.elapsedRealtime()); // reset the chronometer to zero
        chronometer.start(); // start the chronometer
    }

    // method to stop recording audio
    private void stopRecording() {
        // stop the recording and release resources
        String message = "Recording saved successfully.";
        try {
            // stop() throws a RuntimeException if no audio was captured. The broad catch lets the
            // release, the timer and the message below still run, and nothing is saved then.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            message = "Recording failed.";
        }
        // Release runs even after a failed stop so the microphone is freed. Nulling the field
        // marks that no recording is active, which onDestroy checks.
        recorder.release();
        recorder = null;

        // stop the chronometer
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime()); // reset the chronometer to zero

        // display a message to tell whether the recording was saved
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBackPressed() {
        // A ready ad is shown first. pendingTarget is normally 0 at this point, so dismissing the
        // ad finishes the screen.
        if (interstitialAd != null) {
            interstitialAd.show(Guitar_Activity.this);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Each navigation button follows one pattern: show the ad and store a pendingTarget for
        // the dismissal callback, or navigate at once when no ad is loaded.
        switch (view.getId()) {

            case R.id.recording:
                showRecordingControls();
                startRecording();


                break;

            case R.id.pause:
                // Hiding pause before stopping means a second tap cannot reach stopRecording,
                // which needs a non-null recorder.
                showPauseControls();

                stopRecording();


                break;

            case R.id.home1:
                // Home leaves pendingTarget untouched, so dismissing the ad falls through to
                // finish. Without an ad, onBackPressed finds interstitialAd null and finishes as
                // well.
                if (interstitialAd != null) {
                    interstitialAd.show(Guitar_Activity.this);

                } else {
                    onBackPressed();

                }
                break;

            case R.id.P_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(Guitar_Activity.this);
                    // Setting the target after show is still in time, because the dismissal
                    // callback runs only after the user closes the ad.
                    pendingTarget = 2;
                } else {
                    startActivity(new Intent(Guitar_Activity.this, Piano_Activity.class));
                    finish();
                }
                break;
            case R.id.X_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(Guitar_Activity.this);
                    pendingTarget = 3;
                } else {
                    startActivity(new Intent(Guitar_Activity.this, Xylophone_Activity.class));
                    finish();
                }
                break;
            case R.id.V_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(Guitar_Activity.this);
                    pendingTarget = 5;
                } else {
                    startActivity(new Intent(Guitar_Activity.this, Violin_Activity.class));
                    finish();
                }
                break;
            case R.id.D_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(Guitar_Activity.this);
                    pendingTarget = 4;
                } else {
                    startActivity(new Intent(Guitar_Activity.this, Drumpad_Activity.class));

                    finish();
                }
                break;
            case R.id.recording_tune:
                if (interstitialAd != null) {
                    interstitialAd.show(Guitar_Activity.this);
                    pendingTarget = 1;
                } else {
                    startActivity(new Intent(Guitar_Activity.this, Record_Guitar.class));

                    finish();
                }
                break;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running is stopped and saved, which frees the microphone.
        if (recorder != null) {
            stopRecording();
        }
    }
}
