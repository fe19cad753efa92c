/*
 * Shows a list of RingtoneInfo entries, each row with album art, name, artist and a formatted
 * duration, and opens CutterActivity for the tapped entry. onCreateViewHolder inflates the row and
 * onBindViewHolder fills it through bindItem. The list is kept by reference, so the adapter must
 * be notified after the caller changes it.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.CutterActivity;

import java.util.ArrayList;

public class LocalMusicAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Same list object the caller passed in. getItemCount reads its current size each time.
     */
    private ArrayList<RingtoneInfo> items;

    public LocalMusicAdapter(Context context, ArrayList<RingtoneInfo> items) {
        this.context = context;
        this.items = items;
    }

    public LocalMusicViewHolder createHolder(ViewGroup group, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_item_local_music, group, false);
        return new LocalMusicViewHolder(itemView);
    }

    public void bindItem(LocalMusicViewHolder holder, int position) {
        final RingtoneInfo info = items.get(position);
        // The default music thumbnail shows until Glide finishes loading the album art.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_music_default_thumb);
        Glide.with(context).load(info.albumArt).apply(options).into(holder.thumbnailView);
        holder.nameText.setText(info.name);
        holder.artistText.setText(info.artist);
        holder.durationText.setText(TimeFormatter.formatDuration(info.duration));
        // A new listener is set on each bind and replaces the one left on a recycled row, so a tap
        // always acts on this row's entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CutterActivity.class);
                // Only the name and path are passed, as string extras under these keys, so any
                // reader must use the same key spelling.
                intent.putExtra("MUSIC_NAME", info.name);
                intent.putExtra("MUSIC_PATH", info.path);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates LocalMusicViewHolder.
        bindItem((LocalMusicViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    class LocalMusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private TextView nameText;
        private TextView artistText;
        private TextView durationText;

        public LocalMusicViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_thumb);
            nameText = itemView.findViewById(R.id.tv_music_name);
            artistText = itemView.findViewById(R.id.tv_artist);
            durationText = itemView.findViewById(R.id.tv_duration);
        }
    }
}
