package com.dallaro.keyboard.ActivityRecord;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallaro.keyboard.R;
import com.dallaro.keyboard.a.RecordingTrack;
import com.dallaro.keyboard.c.RecordingAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the recordings an instrument screen saved in External/Piano Keyboard/folder, one row a
 * file, in file-name order, which is recording order since the names are the start times. A
 * missing or empty folder gives an empty list. Rows play through RecordingAdapter unless a screen
 * makes another adapter.
 */
public abstract class RecordingsActivity extends AppCompatActivity {
    private final String folder;

    protected RecordingsActivity(String folder) {
        this.folder = folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Piano Keyboard/" + folder).listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        RecyclerView recyclerView = findViewById(R.id.recordings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(createAdapter(files));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handing the adapter back lets it release a clip that is still playing.
        ((RecyclerView) findViewById(R.id.recordings)).setAdapter(null);
    }

    protected RecyclerView.Adapter<?> createAdapter(File[] files) {
        ArrayList<RecordingTrack> recordings = new ArrayList<>();
        for (File file : files) {
            recordings.add(new RecordingTrack(file.getAbsolutePath(), file.getName(), false));
        }
        return new RecordingAdapter(this, recordings);
    }
}
