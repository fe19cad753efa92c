/*
 * Lists local music with artwork, title, artist and duration, and filters it by a search text. The
 * shown list is the one passed in, while allMusic keeps a copy made at construction. playFilter
 * rebuilds the shown list from that copy by matching title or artist, then redraws every row.
 */
package com.free.ringtone.maker.mp3.cutter.record.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MusicClickListener;
import com.bumptech.glide.Glide;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.ImageRequestBuilder;
import com.StringMatcher;
import com.LocalMusicItem;
import com.ImageRequestManager;
import com.DurationFormatter;
import com.ImageRequestOptions;

import java.util.ArrayList;

public class RecyclerLocalMusicAdapter extends RecyclerView.Adapter<RecyclerLocalMusicAdapter.LocalMusicViewHolder> {

    public final Context context;
    public final ArrayList<LocalMusicItem> music;
    /**
     * Source for every filter; items added to music after construction are not in it, so they
     * disappear after the next filter.
     */
    public final ArrayList<LocalMusicItem> allMusic = new ArrayList<>();

    public RecyclerLocalMusicAdapter(Context context, @NonNull ArrayList<LocalMusicItem> music) {
        this.context = context;
        this.music = music;
        allMusic.addAll(music);
    }

    @NonNull
    @Override
    public LocalMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_item_local_music, parent, false);
        return new LocalMusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocalMusicViewHolder holder, int position) {
        LocalMusicItem item = music.get(position);
        // thumb
        ImageRequestOptions options = new ImageRequestOptions().centerCrop();
        ImageRequestManager requestManager = Glide.with(context);
        new ImageRequestBuilder<Drawable>(requestManager.glide, requestManager, Drawable.class, requestManager.context)
                .loadModel(item.uri).apply(options).into(holder.thumbView);
        // name
        holder.titleView.setText(item.title);
        // artist
        holder.artistView.setText(item.artist);
        // duration
        String duration = DurationFormatter.format(item.duration);
        holder.durationView.setText(duration);
        // click music item
        holder.itemView.setOnClickListener(new MusicClickListener(0, this, item));
    }

    @Override
    public int getItemCount() {
        return music.size();
    }

    public final class LocalMusicViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbView;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView durationView;

        public LocalMusicViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            titleView = itemView.findViewById(R.id.tv_music_name);
            artistView = itemView.findViewById(R.id.tv_artist);
            durationView = itemView.findViewById(R.id.tv_duration);
        }
    }

    /**
     * Clears and refills the caller's list in place; a null or empty search restores all items,
     * otherwise an item stays if StringMatcher matches the search against its title or its artist,
     * keeping allMusic order.
     */
    public final void playFilter(String search) {
        music.clear();
        if (TextUtils.isEmpty(search)) {
            music.addAll(allMusic);
        } else {
            for (LocalMusicItem item : allMusic) {
                if (StringMatcher.matches(item.title, search) || StringMatcher.matches(item.artist, search)) {
                    music.add(item);
                }
            }
        }

        // A full redraw is used because the filter can change any number of rows.
        notifyDataSetChanged();
    }

}
