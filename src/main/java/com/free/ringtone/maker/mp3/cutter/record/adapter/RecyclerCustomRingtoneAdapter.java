/*
 * Lists the user's own ringtone files, plays one on demand and opens an option row for one item at
 * a time. Two positions drive each bind: selectedPosition colors the name, and checkedPosition
 * opens the options and hides the divider. Clicks on the row, the toggle and the use, share and
 * delete actions go to listener objects that receive this adapter, so they can update these fields
 * and the player.
 */
package com.free.ringtone.maker.mp3.cutter.record.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ItemActionListener;
import com.FileClickListener;
import com.ToggleClickListener;
import com.CompletionListener;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.ClickAlphaTouchListener;
import com.ClickListener;

import java.io.File;
import java.util.ArrayList;

public class RecyclerCustomRingtoneAdapter extends RecyclerView.Adapter<RecyclerCustomRingtoneAdapter.CustomRingtoneViewHolder> {

    public final Context context;
    public final ArrayList<File> files;
    /**
     * Holds the player from the latest playFile call, or null when creation failed.
     */
    public MediaPlayer player;
    /**
     * -1 means no row has the highlighted name color.
     */
    public int selectedPosition = -1;
    /**
     * -1 means no row has its options open.
     */
    public int checkedPosition = -1;

    public RecyclerCustomRingtoneAdapter(Context context, @NonNull ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * MediaPlayer.create returns null when the file cannot be prepared, so playback starts and the
     * completion listener is set only when a player was created.
     */
    public final void playFile(File file) {
        Uri uri = Uri.parse(file.getAbsolutePath());
        MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
        player = mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.start();
            player.setOnCompletionListener(new CompletionListener(this));
        }
    }

    @NonNull
    @Override
    public CustomRingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_item_custom_ringtone, parent, false);
        return new CustomRingtoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomRingtoneViewHolder holder, int position) {
        File file = files.get(position);
        // file name
        String filename = file.getName();
        // The name drops everything from the last dot, so "ring.v2.mp3" shows as "ring.v2".
        int suffixIndex = filename.lastIndexOf(".");
        holder.nameView.setText(filename.substring(0, suffixIndex));

        // text color
        int titleColor = selectedPosition == position ? Color.parseColor("#00F0FF") : Color.WHITE;
        holder.nameView.setTextColor(titleColor);

        // music item click
        holder.musicLayout.setOnClickListener(new FileClickListener(this, position, file));

        // options and divider line visibility
        boolean isChecked = checkedPosition == position;
        holder.optionsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        holder.optionsToggle.setChecked(isChecked);
        // The listener gets the holder and position so it can act on this row's views.
        holder.optionsToggle.setOnClickListener(new ToggleClickListener(this, holder, position));
        holder.dividerView.setVisibility(isChecked ? View.GONE : View.VISIBLE);

        // useAs action
        holder.useAsLayout.setOnClickListener(new ClickListener(1, this, file));

        // share action
        holder.shareLayout.setOnClickListener(new ItemActionListener(this, file, 1));

        // delete action
        holder.deleteLayout.setOnClickListener(new DeleteClickListener(this, position, file));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public final class CustomRingtoneViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout musicLayout;
        public final TextView nameView;
        public final ToggleButton optionsToggle;
        public final LinearLayout optionsLayout;
        public final View dividerView;
        public final FrameLayout useAsLayout;
        public final FrameLayout shareLayout;
        public final FrameLayout deleteLayout;

        public CustomRingtoneViewHolder(View itemView) {
            super(itemView);
            musicLayout = itemView.findViewById(R.id.layout_music);
            nameView = itemView.findViewById(R.id.tv_name);
            optionsToggle = itemView.findViewById(R.id.btn_options);
            optionsLayout = itemView.findViewById(R.id.layout_options);
            dividerView = itemView.findViewById(R.id.iv_divide_line);

            useAsLayout = itemView.findViewById(R.id.layout_use_as);
            shareLayout = itemView.findViewById(R.id.layout_share);
            deleteLayout = itemView.findViewById(R.id.layout_delete);
            // One touch listener instance is shared by the three action views of a row.
            ClickAlphaTouchListener touchListener = new ClickAlphaTouchListener();
            useAsLayout.setOnTouchListener(touchListener);
            shareLayout.setOnTouchListener(touchListener);
            deleteLayout.setOnTouchListener(touchListener);
        }
    }

}
