/*
 * Lists local music tracks, one row per entry in a list supplied by the caller, showing album art,
 * title, artist and formatted duration. The adapter keeps a reference to that list, not a copy, so
 * the caller's later changes appear after a notify call. Each bind starts a Glide image request
 * that loads the track's album art into the row's thumbnail. It also attaches a ClickListener that
 * carries the track itself together with the adapter.
 */
package com.free.ringtone.maker.mp3.cutter.record.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.ImageRequestBuilder;
import com.LocalMusicItem;
import com.ImageRequestManager;
import com.MusicClickCallback;
import com.ImageLoader;
import com.DurationFormatter;
import com.ImageRequestOptions;
import com.ClickListener;

import java.util.ArrayList;

public class RecyclerMergeShowAdapter extends RecyclerView.Adapter {

    public final Context context;

    public final ArrayList<LocalMusicItem> items;

    public final ImageLoader callback;

    public RecyclerMergeShowAdapter(Context context, @NonNull ArrayList<LocalMusicItem> items,
                                    MusicClickCallback callback) {
        this.context = context;
        // Stored as given, so the adapter and its caller share this one list.
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ShowViewHolder showViewHolder = (ShowViewHolder) viewHolder;
        LocalMusicItem item = items.get(i);
        // Options are built fresh on each bind and applied to the image request below.
        ImageRequestOptions options = (ImageRequestOptions) new ImageRequestOptions().applyTransform();
        ImageRequestManager requestManager = Glide.with(context);
        // The request loads albumArtUri as a Drawable through the manager that Glide.with returns
        // for this adapter's context, and targets the row's thumbnail.
        new ImageRequestBuilder<>(requestManager.glide, requestManager, Drawable.class, requestManager.context)
                .load(item.albumArtUri)
                .apply(options)
                .into(showViewHolder.thumbImage);
        showViewHolder.titleText.setText(item.title);
        showViewHolder.artistText.setText(item.artist);
        showViewHolder.durationText.setText(DurationFormatter.formatDuration(item.duration));
        // The click handler receives the item object rather than a position, so it stays tied to
        // this track even if the list shifts before the row is bound again.
        showViewHolder.itemView.setOnClickListener(new ClickListener(2, this, item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_item_local_music, viewGroup, false);
        return new ShowViewHolder(view);
    }

    public final class ShowViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbImage;
        public final TextView titleText;
        public final TextView artistText;
        public final TextView durationText;

        public ShowViewHolder(@NonNull View view) {
            super(view);
            thumbImage = view.findViewById(R.id.iv_thumb);
            titleText = view.findViewById(R.id.tv_music_name);
            artistText = view.findViewById(R.id.tv_artist);
            durationText = view.findViewById(R.id.tv_duration);
        }
    }
}
