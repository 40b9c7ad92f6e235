/*
 * Shows a list of recorded clips, each row with a play or pause button, the clip's name and a seek
 * bar. All rows play through one MediaPlayer that the adapter shares. A click on a row's button
 * creates or releases that player, flips the clip's playing flag and asks for a rebind. Binding
 * reads the flag to pick the icon, show or hide the seek bar and, for a playing row, start a
 * per-holder loop that moves the bar every 100 ms. Detaching from the list releases any remaining
 * player.
 */
package com.dallaro.keyboard.c;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallaro.keyboard.R;
import com.dallaro.keyboard.a.RecordingClip;

import java.io.IOException;
import java.util.ArrayList;

public class RecordingAdapter2 extends RecyclerView.Adapter<RecordingAdapter2.RecordingViewHolder> {

    /**
     * The caller's list is stored directly, so flags set here are visible to the caller, and any
     * change to the list needs a matching notify call.
     */
    private ArrayList<RecordingClip> recordings;
    /**
     * True from a successful start until releasePlayer or detaching, so it tells whether the
     * shared player exists and was started.
     */
    private boolean playing = false;
    /**
     * Adapter position of the row last clicked to start or stop, -1 before any click; the click
     * handler compares it with the clicked row to tell a pause from a switch.
     */
    private int playingPosition = -1;
    /**
     * One player for the whole list: playRecording replaces it, and releasePlayer or detaching
     * nulls it. The progress loop and the seek listener test for null before using it.
     */
    private MediaPlayer mediaPlayer;
    private Context context;


    public RecordingAdapter2(Context context, ArrayList<RecordingClip> recordings) {
        this.context = context;
        this.recordings = recordings;
    }

    /**
     * A row is drawn only from its clip's flag, so every start, stop or completion reaches the
     * screen through notifyItemChanged or notifyDataSetChanged. The delayed transition animates
     * the seek bar appearing or disappearing and needs the row's root view to be a ViewGroup.
     */
    private void bindItem(final RecordingViewHolder holder, final int position) {
        final RecordingClip clip = recordings.get(position);
        holder.nameView.setText(clip.getName());
        if (clip.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.ic_pause);
            TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView);
            holder.seekBar.setVisibility(View.VISIBLE);
            // Only rows whose clip is flagged as playing start the progress loop here.
            holder.updateProgress(holder);
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play);
            TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView);
            holder.seekBar.setVisibility(View.GONE);
        }
        // The listener is set again on every bind. Dragging seeks the shared player, and because a
        // bar is visible only on a playing row, drags come from that row's bar.
        holder.bindSeekBar(holder);
    }

    @Override
    public RecordingViewHolder  onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_xylophone_recording, parent, false);
        return new RecordingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecordingViewHolder holder, final int position) {
        bindItem(holder,position);

    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    /**
     * The list's screen hands the adapter back when it closes. A clip still playing is released
     * then, which also ends the progress loop.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
    }


    public class RecordingViewHolder extends RecyclerView.ViewHolder {

        ImageView playButton;
        TextView nameView;
        SeekBar seekBar;
        private String filePath;
        /**
         * Built while the holder is created on the UI thread, so each progress pass also runs
         * there and may touch views.
         */
        private Handler handler = new Handler();
        /**
         * The holder that the next scheduled progress pass updates; updateProgress stores it
         * because the Runnable takes no arguments.
         */
        RecordingViewHolder pendingHolder;

        public RecordingViewHolder(View view) {
            super(view);
            playButton = view.findViewById(R.id.imageViewPlay);
            seekBar = view.findViewById(R.id.seekBar);
            nameView = view.findViewById(R.id.textViewRecordingname);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position =getAdapterPosition();
                    RecordingClip clip = recordings.get(position);
                    filePath = clip.getPath();


                    // Example: with row 0 playing, a tap on row 2 releases the player, clears
                    // every flag, flags and starts row 2 and sets playingPosition to 2. A tap on
                    // row 0 again instead only releases the player and unflags the clip.
                    if (playing) {
                        releasePlayer();
                        if (position == playingPosition) {
                            clip.setPlaying(false);
                            releasePlayer();
                            RecordingAdapter2.this.notifyItemChanged(position);
                        } else {
                            // This clears the old row's flag too, and the full data-set change
                            // redraws that row with the play icon.
                            clearAllPlaying();
                            clip.setPlaying(true);
                            RecordingAdapter2.this.notifyItemChanged(position);
                            playRecording(clip, position);
                            playingPosition = position;
                        }
                    } else {

                        // With no player running, a clip that is still flagged is only unflagged
                        // here.
                        if (clip.isPlaying()) {
                            clip.setPlaying(false);
                            releasePlayer();
                            Log.d("isPlayin","True");
                        } else {
                            playRecording(clip, position);
                            // No player is left when the file could not be played.
                            if (mediaPlayer != null) {
                                clip.setPlaying(true);
                                seekBar.setMax(mediaPlayer.getDuration());
                            }
                            Log.d("isPlayin","False");
                        }

                        RecordingAdapter2.this.notifyItemChanged(position);
                        // Set even when the click only cleared a flag, so the next click is
                        // compared with this row.
                        playingPosition = position;
                    }
                }
            });
        }

        /**
         * Unflags every clip and rebinds the whole list, which is what returns the previously
         * playing row to the play icon.
         */
        private void clearAllPlaying() {
            for (int i = 0; i < recordings.size(); i++) {
                recordings.get(i).setPlaying(false);
            }
            RecordingAdapter2.this.notifyDataSetChanged();
        }



        /**
         * Each pass reads the current position and duration from the shared player and reschedules
         * itself, so the bar updates about ten times a second.
         */
        private void updateProgress(RecordingViewHolder holder) {
            pendingHolder = holder;
            // A rebind replaces the pending pass, so one loop runs per holder.
            handler.removeCallbacks(progressUpdater);
            // The player is null while stopped. The loop then ends, and the next bind of a playing
            // row starts it again.
            if(mediaPlayer!=null)
            {
                final int pos = mediaPlayer.getCurrentPosition();
                holder.seekBar.setMax(mediaPlayer.getDuration());
                holder.seekBar.setProgress(pos);
                handler.postDelayed(progressUpdater, 100);
            }
        }

        /**
         * One Runnable per holder lets removeCallbacks find and cancel this holder's pending pass.
         */
        Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                updateProgress(pendingHolder);
            }
        };

        /**
         * This always puts a new instance in the shared field, or leaves it null when the file
         * can't be played. Releasing any earlier player is up to the caller.
         */
        private void playRecording(final RecordingClip clip, final int position) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                Log.e("LOG_TAG", "prepare() failed");
                // Nothing plays: the player is released and the clip is not marked playing.
                clip.setPlaying(false);
                releasePlayer();
                return;
            }
            // Reached only after a successful start; getDuration gives milliseconds, so the bar's
            // range matches the clip length.
            seekBar.setMax(mediaPlayer.getDuration());
            playing = true;
            // When a clip ends on its own, the clip flag is cleared and the player released, so
            // the next click on this row plays it again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    clip.setPlaying(false);
                    releasePlayer();
                    RecordingAdapter2.this.notifyItemChanged(position);
                }
            });
        }

        /**
         * With no player, release throws a NullPointerException that the catch prints. The fields
         * are still reset, so callers may call this without checking first.
         */
        private void releasePlayer() {

            try {
                mediaPlayer.release();
            }catch (Exception e){
               e.printStackTrace();
            }

            mediaPlayer = null;
            playing = false;
        }

        /**
         * The only caller passes the holder itself. progress is the millisecond offset handed to
         * seekTo, and the fromUser check keeps the loop's own setProgress calls from seeking.
         */
        public void bindSeekBar(RecordingViewHolder holder) {
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        }
    }

}
