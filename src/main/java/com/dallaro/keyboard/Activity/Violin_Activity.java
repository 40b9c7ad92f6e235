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
import com.dallaro.keyboard.ActivityRecord.Record_Violin;
import com.dallaro.keyboard.R;

import java.io.File;
import java.io.IOException;

/**
 * Violin screen: buttons lead to the other instruments and to the recordings list, and a
 * start/stop pair records the microphone to external storage. When an interstitial is loaded,
 * navigation waits until the ad is dismissed.
 */
public class Violin_Activity extends AppCompatActivity implements View.OnClickListener {
    ImageView homeButton;
    ImageView recordButton;
    ImageView pauseButton;
    ImageView recordTuneButton;
    ImageView pianoButton;
    ImageView drumpadButton;
    ImageView guitarButton;
    ImageView xylophoneButton;
    private MediaRecorder recorder;
    private Chronometer chronometer;
    private String recordingPath = null;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Navigation to run when the interstitial is dismissed: 0 none, 1 Record_Violin, 2 piano, 3
     * xylophone, 4 drumpad, 5 guitar. Code 3 means something else in Xylophone_Activity.
     */
    private int pendingAction = 0;
    private Handler handler = new Handler();


    /*
     * Set the full screen callback
     */
    private void setFullScreenCallback() {
        // Attached only after a successful load, so interstitialAd is non-null here.
        interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // pendingAction is read at dismissal, which comes after onClick has set
                        // it, so setting it right after show() still takes effect. Case 1 keeps
                        // this activity so back returns here, while the other targets finish it.
                        switch (pendingAction) {
                            // Home and back leave this screen.
                            case 0:
                                finish();
                                break;
                            case 1:
                                startActivity(new Intent(Violin_Activity.this, Record_Violin.class));
                                break;
                            case 2:
                                startActivity(new Intent(Violin_Activity.this, Piano_Activity.class));
                                finish();
                                break;
                            case 3:
                                startActivity(new Intent(Violin_Activity.this, Xylophone_Activity.class));
                                finish();
                                break;
                            case 4:
                                startActivity(new Intent(Violin_Activity.this, Drumpad_Activity.class));
                                finish();
                                break;
                            case 5:
                                startActivity(new Intent(Violin_Activity.this, Guitar_Activity.class));
                                finish();
                                break;
                        }
                        // Reset so a later dismissal, for example one started from the back
                        // button, does not repeat this navigation but leaves.
                        pendingAction = 0;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The interstitial is single-use, and clearing it makes later clicks and
                        // back presses take their direct branches.
                        interstitialAd = null;
                    }
                });
    }

    /*
     * Load and CALL the interstitial ads
     */
    private void loadInterstitialAd() {
        // The load below is issued without waiting for this initialization to complete.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Qualified because the parameter shadows the field.
                        Violin_Activity.this.interstitialAd = interstitialAd;
                        setFullScreenCallback();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // No parameter shadows the field here, so this clears the activity's ad.
                        interstitialAd = null;
                    }
                });
    }


    /*
     * Change the stop button with record button in upper right corner
     */
    private void showStopButton() {
        // Only one of the pair is visible at a time, so start and stop alternate. stopRecording
        // relies on startRecording having created recorder.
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
                // With an ad, pendingAction 0 means dismissal finishes the activity. Without one,
                // onBackPressed finishes it because interstitialAd is null.
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingAction = 0;

                } else {
                    onBackPressed();
                }
                break;

            //start recording
            case R.id.recording:
                showStopButton();
                startRecording();

                break;

            //stop recording
            case R.id.pause:
                showRecordButton();
                stopRecording();
                break;

            //Go to the record tune screen
            case R.id.recording_tune:
                // Record_Violin opens on top, and this activity is not finished in either branch.
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingAction = 1;
                } else {
                    startActivity(new Intent(this, Record_Violin.class));
                }
                break;

            //go to the piano Activity
            case R.id.P_btn:
                // Without an ad this activity stays on the back stack. After an ad, the dismissal
                // handler finishes it.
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

            //go to the Xylophone Activity
            case R.id.X_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    pendingAction = 3;

                } else {
                    startActivity(new Intent(this, Xylophone_Activity.class));
                }
                break;
        }
    }

    /*
     * OnCreate method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launchviolin);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //initialization de the ads and load interstitial ad
        loadInterstitialAd();

        //initialization of the banner ad
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Initialization of the ImageViews
        homeButton = findViewById(R.id.home); // Home Button
        recordButton = findViewById(R.id.recording); // Recording start button
        pauseButton = findViewById(R.id.pause); // Recording stop button
        recordTuneButton = findViewById(R.id.recording_tune); // Recording tune button
        pianoButton = findViewById(R.id.P_btn); // Piano button in middle of the screen
        drumpadButton = findViewById(R.id.D_btn); // Drumpad button in middle of the screen
        guitarButton = findViewById(R.id.G_btn); // Guitar button in middle of the screen
        xylophoneButton = findViewById(R.id.X_btn); // Xylophone button in middle of the screen

        // set base of the chronometer to the time when is called
        chronometer = findViewById(R.id.chronometerTimer);
        // Shows 00:00 until a recording starts, and startRecording resets the base again.
        chronometer.setBase(SystemClock.elapsedRealtime());

        // Setting onclick listeners to all buttons and view -- ImageViews Piano, Xyloplhone, Guitar, Drumpad, Home, Record tune, Recording start, Recording stop
        homeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        recordTuneButton.setOnClickListener(this);
        pianoButton.setOnClickListener(this);
        drumpadButton.setOnClickListener(this);
        guitarButton.setOnClickListener(this);
        xylophoneButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back shows the ad first. With pendingAction at 0 its dismissal finishes the activity.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            finish();
        }
    }

    /*
     * Start recording and save it at the save path It calling folder name Violin
     */
    private void startRecording() {
        // MediaRecorder requires this order: audio source, then output format, then output file
        // and encoder, then prepare() before start().
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath() + "/Piano Keyboard/Violin"); // Violin Folder
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file is named by epoch milliseconds, so each recording gets its own file unless two
        // start in the same millisecond.
        recordingPath = root.getAbsolutePath() + "/Piano Keyboard/Violin/" + System.currentTimeMillis() + ".mp3"; // Violin Folder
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
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

    }

    /*
     * Stop recording and show a small message
     */
    private void stopRecording() {
        String message = "Recording saved successfully.";
        try {
            // Catching Exception also covers the RuntimeException stop() throws when no audio was
            // captured. Nothing is saved then, and release() still runs.
            recorder.stop();

        } catch (Exception exception) {
            exception.printStackTrace();
            message = "Recording failed.";
        }
        recorder.release();
        // Dropped so the next start builds a fresh recorder.
        recorder = null;

        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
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
