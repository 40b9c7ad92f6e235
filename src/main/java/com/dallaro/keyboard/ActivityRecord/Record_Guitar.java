package com.dallaro.keyboard.ActivityRecord;

/**
 * The recordings that Guitar_Activity's record button saved.
 */
public class Record_Guitar extends RecordingsActivity {

    public Record_Guitar() {
        super("Guitar");
    }
}
