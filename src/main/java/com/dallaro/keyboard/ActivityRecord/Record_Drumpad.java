package com.dallaro.keyboard.ActivityRecord;

/**
 * The recordings that Drumpad_Activity's record button saved.
 */
public class Record_Drumpad extends RecordingsActivity {

    public Record_Drumpad() {
        super("DrumPad");
    }
}
