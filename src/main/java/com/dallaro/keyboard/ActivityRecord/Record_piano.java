package com.dallaro.keyboard.ActivityRecord;

/**
 * The recordings that Piano_Activity's record button saved.
 */
public class Record_piano extends RecordingsActivity {

    public Record_piano() {
        super("Piano");
    }
}
