/*
 * Lists recordings in a RecyclerView, one row per RecordingTrack, and plays them through one
 * MediaPlayer held by the adapter. A tap on a row's play button checks the adapter-wide playing
 * flag and selectedPosition to decide whether to stop, switch rows or start, then sets the item's
 * flag and rebinds. Binding reads that item flag: a playing row gets the pause icon and a visible
 * seek bar refreshed every 100 ms, any other row gets the play icon and a hidden bar. The player
 * and the playing flag are adapter fields, so every holder drives the same playback.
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
import com.dallaro.keyboard.a.RecordingTrack;

import java.io.IOException;
import java.util.ArrayList;

public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder> {

    /**
     * Shared by every row; null when no clip is loaded, which both the progress poll and the seek
     * listener check before touching it.
     */
    private MediaPlayer player;
    /**
     * The caller's list is stored as passed; its size is the row count and the click handler
     * changes its items' flags in place.
     */
    private ArrayList<RecordingTrack> recordings;
    private Context context;
    /**
     * Row of the last tap that started or stopped a clip, -1 before any tap. Compared with the
     * tapped row to tell stopping the same row from switching to another.
     */
    private int selectedPosition =-1;
    /**
     * Set by startPlayback, cleared by releasePlayer, also when a clip ends. The click handler
     * branches on this, not on the row's own flag.
     */
    private boolean playing=false;




    public RecordingAdapter(Context context, ArrayList<RecordingTrack> recordings) {
        this.context=context;
        this.recordings=recordings;
    }




    /**
     * The look follows the item's flag, not the player. beginDelayedTransition animates the seek
     * bar showing or hiding, and the seek listener is set again on every bind, replacing the one
     * from the row's previous item.
     */
    private void bindItem(RecordingViewHolder holder, int position) {
        final RecordingTrack item=recordings.get(position);
        holder.nameView.setText(item.getName());

        if (item.isPlaying()){
            holder.playButton.setImageResource(R.drawable.ic_pause);
            TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView);
            holder.seekBar.setVisibility(View.VISIBLE);

            holder.updateProgress(holder);

        }else {
            holder.playButton.setImageResource(R.drawable.ic_play);
            TransitionManager.beginDelayedTransition((ViewGroup )holder.itemView);
            holder.seekBar.setVisibility(View.GONE);
        }
        holder.bindSeekBar(holder);

    }


    @Override
    public void onBindViewHolder(final RecordingViewHolder viewHolder, int position) {
        bindItem(viewHolder,position);



    }



    @Override
    public RecordingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view= LayoutInflater.from(context).inflate(R.layout.item_violin_recording,viewGroup,false);
        return new RecordingViewHolder(view);
    }







    @Override
    public int getItemCount() {
        return recordings.size();
    }

    /**
     * The list's screen hands the adapter back when it closes. A clip still playing is released
     * then, which also ends the progress poll.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
    }


    public class RecordingViewHolder extends RecyclerView.ViewHolder {

        /**
         * The holder the poll refreshes; both callers of updateProgress pass this same holder, so
         * it ends up pointing to itself.
         */
        RecordingViewHolder pendingHolder;

        /**
         * The no-argument Handler uses the creating thread's Looper, so the progress poll runs on
         * that thread.
         */
        private Handler handler = new Handler();

        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                updateProgress(pendingHolder);
            }
        };

        ImageView playButton;
        SeekBar seekBar;
        TextView nameView;
        /**
         * Set on each tap just before startPlayback, which reads it instead of taking the path as
         * an argument.
         */
        private String path;




        public RecordingViewHolder(View itemView) {
            super(itemView);

            playButton = itemView.findViewById(R.id.imageViewPlay);
            seekBar = itemView.findViewById(R.id.seekBar);
            nameView = itemView.findViewById(R.id.textViewRecordingname);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position=getAdapterPosition();
                    RecordingTrack item= recordings.get(position);
                    path=item.getPath();

                    // Example: row 2 plays and selectedPosition is 2. A tap on row 5 releases it,
                    // clears all flags, marks row 5 and starts it, moving selectedPosition to 5; a
                    // second tap on row 5 takes the first branch and stops it.
                    if(playing) {
                        releasePlayer();
                        if(position == selectedPosition) {
                            item.setPlaying(false);
                            releasePlayer();
                            RecordingAdapter.this.notifyItemChanged(position);
                        } else {
                            // Resets every row's flag, so the row that was playing goes back to
                            // the play icon before the tapped one is marked.
                            clearPlayingStates();
                            item.setPlaying(true);
                            RecordingAdapter.this.notifyItemChanged(position);

                            // On failure startPlayback clears the flag set just above and leaves
                            // playing false.
                            startPlayback(item,position);

                            selectedPosition=position;
                        }
                    } else {
                        // With nothing playing, the row's own flag decides: a set flag is cleared,
                        // otherwise playback starts.
                        if(item.isPlaying()) {
                            item.setPlaying(false);
                            releasePlayer();
                            Log.d("isPlayin","True");
                        } else {

                            startPlayback(item,position);
                            // No player is left when the file could not be played.
                            if (player != null) {
                                item.setPlaying(true);
                                seekBar.setMax(player.getDuration());
                            }
                            Log.d("isPlayin","False");
                        }
                        // Rebinding the row after either branch swaps its icon and starts or stops
                        // its progress poll.
                        RecordingAdapter.this.notifyItemChanged(position);
                        selectedPosition= position;
                    }

                }
            });

        }

        private void clearPlayingStates() {
            for(int i = 0; i< recordings.size(); i++) {
                recordings.get(i).setPlaying(false);
            }
            RecordingAdapter.this.notifyDataSetChanged();
        }

        /**
         * Called by bindItem for a playing row and by progressRunnable. With no player it only
         * cancels the pending poll, which ends the loop.
         */
        private void updateProgress(RecordingViewHolder holder) {
            pendingHolder= holder;
            // A rebind replaces the pending repost, so one poll runs per holder.
            handler.removeCallbacks(progressRunnable);
            if(player != null) {
                int position = player.getCurrentPosition();
                // Both values are in milliseconds: a 30 s clip at 12.5 s gives a max of 30000 and
                // a progress of 12500.
                holder.seekBar.setMax(player.getDuration());
                holder.seekBar.setProgress(position);
                // Reposts itself every 100 ms while a player exists, and stops once it is released.
                handler.postDelayed(progressRunnable, 100);
            }
        }

        /**
         * Reads the path field set by the click handler. prepare() is synchronous, so it blocks
         * the calling thread until ready. On an IOException the player is released and the row is
         * not marked playing.
         */
        private void startPlayback(final RecordingTrack item, final int position){
            // The shared field is overwritten with a fresh player for this row's file.
            player= new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
                player.start();
            } catch (IOException e) {
                Log.e("LOG_TAG", "prepare() failed");
                item.setPlaying(false);
                releasePlayer();
                return;
            }
            // The duration in milliseconds becomes the bar's range, the same unit seekTo takes in
            // bindSeekBar.
            seekBar.setMax(player.getDuration());
            // Set only after a successful start, so a file that failed to load leaves playing
            // false.
            playing=true;

            // On natural end the row flag is cleared and the player released, so the next tap on
            // this row plays it again.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    item.setPlaying(false);
                    releasePlayer();
                    RecordingAdapter.this.notifyItemChanged(position);
                }
            });
        }

        /**
         * Errors from release are printed and ignored; both fields are reset either way, so the
         * click handler then sees nothing playing.
         */
        private void releasePlayer(){
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player=null;
            playing=false;
        }

        public void bindSeekBar(final RecordingViewHolder holder) {
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser keeps the poll's own setProgress calls from seeking the player back
                    // to where it already is.
                    if(player != null && fromUser) {
                        player.seekTo(progress);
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
