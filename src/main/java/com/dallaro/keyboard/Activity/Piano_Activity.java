/*
 * Drives the piano screen: a PianoView keyboard scrolled by a seek bar and two arrow buttons, a
 * record/pause pair that captures microphone audio to a timestamped file, and buttons that move to
 * the other instrument screens or to Record_piano. onCreate sets up a full-screen window with no
 * title, a banner, one interstitial and the listeners, and this class receives the piano,
 * audio-loading, seek bar and click events itself. A ready interstitial is shown before
 * navigating, and pendingTarget tells its dismissal callback where to go; without an ad the move
 * happens at once. The share of the keyboard that fits on screen is measured on a click and sets
 * the arrow step size.
 */
package com.dallaro.keyboard.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;
import com.chengtao.pianoview.utils.AutoPlayUtils;
import com.chengtao.pianoview.view.PianoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dallaro.keyboard.ActivityRecord.Record_piano;
import com.dallaro.keyboard.R;

import java.io.File;
import java.io.IOException;

public class Piano_Activity extends Activity implements OnPianoListener
        , OnPianoAutoPlayListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnLoadAudioListener {

    ImageView xylophoneButton, violinButton, drumButton, guitarButton, recordTuneButton, recordButton, pauseButton, homeButton;
    private Chronometer chronometer;
    private MediaRecorder recorder;
    private SeekBar seekBar;
    private InterstitialAd interstitialAd;
    private PianoView pianoView;
    private ImageView leftArrow, rightArrow;
    /**
     * Percent of the keyboard width that fits on screen, used as one arrow step. 0 means not yet
     * measured, and onClick retries the measurement on every click while it stays 0.
     */
    private int scalePercent = 0;
    /**
     * Shared by both arrows: the left arrow resets at exactly 5, the right arrow only above 5, and
     * either reset sets it back to 0.
     */
    int clickCount = 0;
    Handler handler = new Handler();
    private String outputPath = null;
    private AdView adView;
    FrameLayout loadingLayout;
    /**
     * Codes are local to this class: 0 leaves, 1 opens Record_piano over this screen, 2 Violin, 3
     * Xylophone, 4 Drumpad, 5 Guitar. Codes 2 to 5 also close this screen.
     */
    private int pendingTarget = 0;

    private void setupAdCallback() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // A pendingTarget of 0 is set by the home button, which leaves this screen.
                switch (pendingTarget) {
                    case 0:
                        // onBackPressed here only calls the platform default, which finishes the
                        // activity.
                        onBackPressed();
                        break;
                    case 1:
                        startActivity(new Intent(Piano_Activity.this, Record_piano.class));
                        break;
                    case 2:
                        startActivity(new Intent(Piano_Activity.this, Violin_Activity.class));
                        // Calling onBackPressed after startActivity closes this screen behind the
                        // new one.
                        onBackPressed();
                        break;
                    case 3:
                        startActivity(new Intent(Piano_Activity.this, Xylophone_Activity.class));
                        onBackPressed();
                        break;
                    case 4:
                        startActivity(new Intent(Piano_Activity.this, Drumpad_Activity.class));
                        onBackPressed();
                        break;
                    case 5:
                        startActivity(new Intent(Piano_Activity.this, Guitar_Activity.class));
                        onBackPressed();
                        break;
                }
                pendingTarget = 0;
            }

            @Override
            public void onAdShowedFullScreenContent() {

                // The ad is single-use: later clicks navigate directly, since a new load happens
                // only in onCreate.
                interstitialAd = null;
                Log.d("TAG", "The ad was shown.");
            }
        });
    }
    /**
     * Scales dp by densityDpi / 160; for example, -12 dp on a 480 dpi screen gives -12 * 3 = -36
     * px.
     */
    private float convertDpToPx(float dp) {
        return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
    }

    private void loadInterstitial() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override

            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous. Until onAdLoaded stores the ad and attaches the callback,
        // interstitialAd stays null and every button navigates without an ad.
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
        // The order of calls matters to MediaRecorder: source, then format, then output file and
        // encoder, then prepare and start. Calling the encoder setter before the format throws an
        // IllegalStateException.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // set the output path for the audio file
        File external = Environment.getExternalStorageDirectory();

        File file = new File(external.getAbsolutePath() + "/Piano Keyboard/Piano");

        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name is the millisecond clock, so each recording gets a new file unless two
        // start within the same millisecond.
        outputPath = external.getAbsolutePath() + "/Piano Keyboard/Piano/"
                + System.currentTimeMillis() + ".mp3";
        Log.d("filename", outputPath);
        recorder.setOutputFile(outputPath);
        // set the audio encoder to AMR_NB
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            // prepare the recorder to begin recording
            recorder.prepare();
            // start recording
            recorder.start();
        } catch (IOException e) {
            // nothing is recorded: free the recorder and show the record button again
            e.printStackTrace();
            // Nulling the field also stops onDestroy from trying to stop a recorder that never
            // started.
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
        // stop the recording and release resources; stop() throws when no audio was captured
        String message = "Recording saved successfully.";
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            message = "Recording failed.";
        }
        // Release runs whether or not stop succeeded, so the microphone is freed either way. The
        // null field tells onDestroy that nothing is recording.
        recorder.release();
        recorder = null;

        // stop the chronometer
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime()); // reset the chronometer to zero

        // display a message to tell whether the recording was saved
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onPianoAutoPlayStart() {
        Toast.makeText(this, "onPianoAutoPlayStart", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPianoAutoPlayEnd() {
        Toast.makeText(this, "onPianoAutoPlayEnd", Toast.LENGTH_SHORT).show();
    }

    // show the loading overlay
    @Override
    public void loadPianoAudioStart() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadPianoAudioError(Exception e) {
        Toast.makeText(getApplicationContext(), "Piano tune is loaded error..", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
      // No ad is offered on back; the platform default finishes the activity. The ad dismissal
      // callback calls this method to leave the screen.
      super.onBackPressed();
    }

    // hide the loading overlay
    @Override
    public void loadPianoAudioFinish() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is passed straight to pianoView.scroll. The arrow code treats it as a
        // percentage and keeps it between 0 and 100.
        pianoView.scroll(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void loadPianoAudioProgress(int progress) {
        Log.e("TAG", "progress:" + progress);
    }

    @Override
    public void onClick(View v) {
        // The measurement is retried on each click until it succeeds. For a layout 800 wide and a
        // piano 2000 wide, 800 * 100 / 2000 = 40, so each arrow step moves 40. Integer division
        // truncates. Any exception, such as one from a zero piano width, leaves the value 0 so the
        // next click tries again.
        if (scalePercent == 0) {
            try {
                scalePercent = pianoView.getLayoutWidth() * 100 / pianoView.getPianoWidth();
            } catch (Exception e) {

            }
        }
        switch (v.getId()) {
            case R.id.home:
                // Without an ad, onBackPressed finishes this screen at once.
                if (interstitialAd != null) {
                    interstitialAd.show(Piano_Activity.this);
                    pendingTarget = 0;
                } else {
                    onBackPressed();

                }
                break;

            case R.id.iv_left_arrow:
                int left;
                // With scalePercent 40 and clickCount 0, right taps give 40, 80, then 100 after
                // clamping, leaving the count at 3. Left taps then give 60 and 20 with the count
                // at 5, and the next left tap hits the reset and goes to 0 with the count back at
                // 0. If the step was never measured, left always jumps to 0.
                if (scalePercent == 0 || clickCount == 5) {
                    clickCount = 0;
                    left = 0;
                } else {
                    left = seekBar.getProgress() - scalePercent;
                    if (left < 0) left = 0;
                    clickCount += 1;
                }
                seekBar.setProgress(left);
                break;
            case R.id.iv_right_arrow:
                int right;
                // This arrow resets only when the count is above 5. A reset jumps the bar to its
                // end, 100.
                if (scalePercent == 0 || clickCount > 5) {
                    clickCount = 0;
                    right = 100;
                } else {
                    // At a count of 5, one more right tap still steps and makes the count 6; only
                    // the tap after that resets to 100.
                    right = seekBar.getProgress() + scalePercent;
                    if (right > 100) right = 100;
                    clickCount += 1;
                }
                seekBar.setProgress(right);

                break;

            case R.id.recording:
                showRecordingControls();
                startRecording();


                break;
            case R.id.pause:
                showPauseControls();


                stopRecording();


                break;

            case R.id.V_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(Piano_Activity.this);
                    // The dismissal callback reads this only after the ad closes, so setting it
                    // after show is in time.
                    pendingTarget = 2;
                } else {
                    startActivity(new Intent(Piano_Activity.this, Violin_Activity.class));
                    finish();
                }
                break;
            case R.id.G_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(Piano_Activity.this);
                    pendingTarget = 5;
                } else {
                    startActivity(new Intent(Piano_Activity.this, Guitar_Activity.class));
                    finish();
                }
                break;
            case R.id.X_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(Piano_Activity.this);
                    pendingTarget = 3;
                } else {
                    startActivity(new Intent(Piano_Activity.this, Xylophone_Activity.class));
                    finish();
                }
                break;
            case R.id.D_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(Piano_Activity.this);
                    pendingTarget = 4;
                } else {
                    startActivity(new Intent(Piano_Activity.this, Drumpad_Activity.class));
                    finish();
                }
                break;
            case R.id.recording_tune:
                if (interstitialAd != null) {
                    interstitialAd.show(Piano_Activity.this);
                    pendingTarget = 1;
                } else {
                    // Record_piano opens over this screen without finishing it, matching code 1 in
                    // the ad callback.
                    startActivity(new Intent(Piano_Activity.this, Record_piano.class));

                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before setContentView, or the platform throws; the
        // fullscreen flag is also set before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano);

        loadInterstitial();

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        loadingLayout = findViewById(R.id.Loading);
        pianoView = findViewById(R.id.pv);
        pianoView.setSoundPollMaxStream(10);

        seekBar = findViewById(R.id.sb);
        seekBar.setThumbOffset((int) convertDpToPx(-12));

        leftArrow = findViewById(R.id.iv_left_arrow);
        rightArrow = findViewById(R.id.iv_right_arrow);
        homeButton = findViewById(R.id.home);
        recordButton = findViewById(R.id.recording);
        pauseButton = findViewById(R.id.pause);
        recordTuneButton = findViewById(R.id.recording_tune);

        violinButton = findViewById(R.id.V_btn);
        drumButton = findViewById(R.id.D_btn);
        guitarButton = findViewById(R.id.G_btn);
        xylophoneButton = findViewById(R.id.X_btn);
        chronometer = findViewById(R.id.chronometerTimer);
        chronometer.setBase(SystemClock.elapsedRealtime());

        homeButton.setOnClickListener(this);

        recordButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        recordTuneButton.setOnClickListener(this);

        violinButton.setOnClickListener(this);
        drumButton.setOnClickListener(this);
        guitarButton.setOnClickListener(this);
        xylophoneButton.setOnClickListener(this);
        // This class receives key presses, auto-play events and audio-loading progress. The load
        // start and finish callbacks show and hide the loading overlay found above.
        pianoView.setPianoListener(this);
        pianoView.setAutoPlayListener(this);
        pianoView.setLoadAudioListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);

        try {
            AutoPlayUtils.getAutoPlayEntityListByCustomConfigInputStream(getAssets().open("simple_little_star_config"));
        } catch (IOException e) {
            Log.e("TAG", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pianoView != null) {
            pianoView.releaseAutoPlay();
        }
        // A recording still running is stopped and saved, which frees the microphone.
        if (recorder != null) {
            stopRecording();
        }
    }

    @Override
    protected void onResume() {
        // Landscape is requested on every resume, but only when it is not already requested, so
        // resuming in landscape makes no new request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onPianoClick(Piano.PianoKeyType note, Piano.PianoVoice tuning, int loadedCount, int totalCount) {

    }

    @Override
    public void onPianoInitFinish() {

    }
}
