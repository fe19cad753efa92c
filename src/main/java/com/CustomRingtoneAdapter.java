/*
 * Backs a RecyclerView of audio files where tapping a row plays or stops it through one shared
 * MediaPlayer, and a toggle opens an options bar for using, sharing or deleting the file. Two
 * adapter-wide indexes, selectedPosition and expandedPosition, mark the playing row and the open
 * row. Each bind reads them to colour the name and show or hide the options, and the click
 * handlers change them and then ask RecyclerView to rebind. Deleting goes through a confirm
 * dialog, which then shifts those indexes and removes the file from the list.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.view.AppDialogs;

import java.io.File;
import java.util.ArrayList;

public class CustomRingtoneAdapter extends RecyclerView.Adapter {
    /**
     * One player shared by all rows. It is null until the first successful playFile and null again
     * after releasePlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Row last tapped for playback, or -1 for none. The bound row with this index gets the accent
     * colour.
     */
    private int selectedPosition = -1;
    /**
     * Row whose options bar is open, or -1 for none, so at most one row is expanded at a time.
     */
    private int expandedPosition = -1;
    private Context context;
    /**
     * Held by reference, so removals here also change the list the caller passed in.
     */
    private ArrayList<File> files;

    public CustomRingtoneAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    private void removeItem(int pos) {
        files.remove(pos);
        notifyItemRemoved(pos);
        // Rows from pos onward rebind because their click listeners hold the old positions. For
        // example, with 5 files and pos 1, four files remain and rows 1 to 3 are refreshed.
        notifyItemRangeChanged(pos, files.size() - pos);
    }

    /**
     * The earlier player is released first. MediaPlayer.create returns null if the file cannot be
     * prepared. In that case nothing plays and mediaPlayer stays null.
     */
    private void playFile(File file) {
        releasePlayer();
        mediaPlayer = MediaPlayer.create(context, Uri.parse(file.getAbsolutePath()));
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Rebinds every row when the clip ends. selectedPosition is kept, so the finished row
            // stays highlighted.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Stops and resets the player but keeps the object, so isPlaying turns false and the next
     * playFile releases it.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public CustomRingtoneViewHolder createHolder(ViewGroup group, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_item_custom_ringtone, group, false);
        return new CustomRingtoneViewHolder(itemView);
    }

    /**
     * Public so the owner can free the player. Afterwards mediaPlayer is null and isPlaying
     * returns false.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void bindItem(CustomRingtoneViewHolder holder, int position) {
        final File file = files.get(position);
        String fileName = file.getName();
        // Shows the name up to its last dot, so "bell.mp3" shows as "bell". The name is expected
        // to contain a dot.
        holder.nameText.setText(fileName.substring(0, fileName.lastIndexOf(".")));

        // Every non-selected row is set back to white because recycled views keep their old
        // colour.
        int textColor = selectedPosition == position ? Color.parseColor("#00F0FF") : Color.WHITE;
        holder.nameText.setTextColor(textColor);

        holder.layoutMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: while row 2 plays, tapping row 5 stops row 2 and plays row 5, while
                // tapping row 2 again only stops it. If nothing is playing, the tapped file
                // starts.
                if (isPlaying()) {
                    stopPlayback();
                    // Tapping the playing item again only stops it
                    if (selectedPosition != position) {
                        playFile(file);
                    }
                } else {
                    playFile(file);
                }
                // This is set even when the tap only stopped playback. Every row then rebinds, so
                // the highlight moves to the tapped row.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        final boolean isExpanded = expandedPosition == position;
        int optionsVisibility = isExpanded ? View.VISIBLE : View.GONE;
        holder.optionsToggle.setChecked(isExpanded);
        holder.optionsLayout.setVisibility(optionsVisibility);
        holder.optionsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old expanded row rebinds collapsed first, then the index changes and the new
                // row rebinds. Example: with row 1 open, checking row 3 closes row 1 and opens row
                // 3, and unchecking row 3 sets the index to -1.
                notifyItemChanged(expandedPosition);
                expandedPosition = holder.optionsToggle.isChecked() ? position : -1;
                notifyItemChanged(expandedPosition);
            }
        });
        // The divider shows only under collapsed rows.
        int dividerVisibility = isExpanded ? View.GONE : View.VISIBLE;
        holder.dividerView.setVisibility(dividerVisibility);
        holder.useAsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogs.showUseAsDialog(context, file);
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the file as an audio stream through a system chooser titled with the
                // share_choose string.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("audio/*");
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_choose)));
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback of this row stops before the dialog shows, so it stays stopped even if
                // the deletion is not confirmed.
                if (selectedPosition == position) {
                    stopPlayback();
                }
                AppDialogs.showDeleteConfirmDialog(context, file, new AppDialogs.EmptyCallback() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        // Keep the playing and expanded positions in step with the removed item
                        if (selectedPosition > position) {
                            // Example: if row 4 is playing and row 2 is deleted, the playing file
                            // moves to index 3.
                            selectedPosition--;
                        } else if (selectedPosition == position) {
                            selectedPosition = -1;
                        }
                        expandedPosition = expandedPosition == position ? -1 : expandedPosition;
                        removeItem(position);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates CustomRingtoneViewHolder.
        bindItem((CustomRingtoneViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Looks up the row's views by id once, so bindItem only sets their state and listeners.
     */
    class CustomRingtoneViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutMusic;
        private TextView nameText;
        private ToggleButton optionsToggle;
        private LinearLayout optionsLayout;
        private View dividerView;
        private FrameLayout useAsLayout;
        private FrameLayout shareLayout;
        private FrameLayout deleteLayout;

        public CustomRingtoneViewHolder(View itemView) {
            super(itemView);
            layoutMusic = itemView.findViewById(R.id.layout_music);
            nameText = itemView.findViewById(R.id.tv_name);
            optionsToggle = itemView.findViewById(R.id.btn_options);
            optionsLayout = itemView.findViewById(R.id.layout_options);
            dividerView = itemView.findViewById(R.id.iv_divide_line);
            useAsLayout = itemView.findViewById(R.id.layout_use_as);
            shareLayout = itemView.findViewById(R.id.layout_share);
            deleteLayout = itemView.findViewById(R.id.layout_delete);
            // One listener instance is shared by the three option buttons.
            ScaleOnTouchListener listener = new ScaleOnTouchListener();
            useAsLayout.setOnTouchListener(listener);
            shareLayout.setOnTouchListener(listener);
            deleteLayout.setOnTouchListener(listener);
        }
    }
}
