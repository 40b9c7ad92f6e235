/*
 * Lists the Xylophone folder's recordings like the other record screens, but builds RecordingClip
 * rows for RecordingAdapter2 instead of RecordingTrack rows.
 */
package com.dallaro.keyboard.ActivityRecord;

import androidx.recyclerview.widget.RecyclerView;

import com.dallaro.keyboard.a.RecordingClip;
import com.dallaro.keyboard.c.RecordingAdapter2;

import java.io.File;
import java.util.ArrayList;

/**
 * The recordings that Xylophone_Activity's record button saved, in RecordingAdapter2's rows.
 */
public class Record_xylophone extends RecordingsActivity {

    public Record_xylophone() {
        super("Xylophone");
    }

    /**
     * Gets the files already sorted by name from onCreate, one clip per file with its absolute
     * path and name; an empty array gives an adapter with no rows.
     */
    @Override
    protected RecyclerView.Adapter<?> createAdapter(File[] files) {
        ArrayList<RecordingClip> recordings = new ArrayList<>();
        for (File file : files) {
            recordings.add(new RecordingClip(file.getAbsolutePath(), file.getName(), false));
        }
        return new RecordingAdapter2(this, recordings);
    }
}
