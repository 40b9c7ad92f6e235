package com.dallaro.keyboard.ActivityRecord;

/**
 * The recordings that Violin_Activity's record button saved.
 */
public class Record_Violin extends RecordingsActivity {

    public Record_Violin() {
        super("Violin");
    }
}
