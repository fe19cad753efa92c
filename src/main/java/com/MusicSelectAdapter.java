/*
 * Shows RingtoneInfo entries with album art, name, artist and duration, and hands the tapped entry
 * to a RingtoneSelectListener rather than opening a screen. The list and listener come from the
 * constructor and are kept by reference. onBindViewHolder fills each created row through bindItem.
 */
package com;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.free.ringtone.maker.mp3.cutter.record.R;

import java.util.ArrayList;

public class MusicSelectAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<RingtoneInfo> items;
    /**
     * Must be non-null, because the click handler calls it without a check.
     */
    private RingtoneSelectListener listener;

    public MusicSelectAdapter(Context context, ArrayList<RingtoneInfo> items, RingtoneSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public MusicSelectViewHolder createHolder(ViewGroup group, int viewType) {
        // Reuses the local music row layout, so its view ids match the ones LocalMusicAdapter
        // reads.
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_item_local_music, group, false);
        return new MusicSelectViewHolder(itemView);
    }

    public void bindItem(MusicSelectViewHolder holder, int position) {
        final RingtoneInfo info = items.get(position);
        // The default music thumbnail shows until Glide finishes loading the album art.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_music_default_thumb);
        Glide.with(context).load(info.albumArt).apply(options).into(holder.thumbnailView);
        holder.nameText.setText(info.name);
        holder.artistText.setText(info.artist);
        holder.durationText.setText(TimeFormatter.formatDuration(info.duration));
        // Set anew on each bind so a recycled row reports this row's entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInfoSelected(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates MusicSelectViewHolder.
        bindItem((MusicSelectViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    class MusicSelectViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private TextView nameText;
        private TextView artistText;
        private TextView durationText;

        public MusicSelectViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_thumb);
            nameText = itemView.findViewById(R.id.tv_music_name);
            artistText = itemView.findViewById(R.id.tv_artist);
            durationText = itemView.findViewById(R.id.tv_duration);
        }
    }
}
