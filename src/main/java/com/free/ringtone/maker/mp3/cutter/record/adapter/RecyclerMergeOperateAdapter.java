/*
 * Shows the merge queue as rows, each with a title and a remove button. The adapter owns its items
 * list, which starts empty. Callers fill or change that list and must notify the adapter so the
 * rows rebind. Each bind gives RemoveClickListener the adapter and the row's bound position, and
 * clears any row click handler left on a recycled view.
 */
package com.free.ringtone.maker.mp3.cutter.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.RemoveClickListener;
import com.LocalMusicItem;

import java.util.ArrayList;

public class RecyclerMergeOperateAdapter extends RecyclerView.Adapter {

    public final Context context;

    /**
     * Created empty here and never replaced, so callers change this same list. The row count
     * always equals its size.
     */
    public final ArrayList<LocalMusicItem> items;

    public ItemListener listener;

    public RecyclerMergeOperateAdapter(Context context) {
        super();
        this.items = new ArrayList<>();
        this.context = context;
    }

    // Not meant to be used: always fails.
    public RecyclerMergeOperateAdapter() {
        throw null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        MergeViewHolder mergeViewHolder = (MergeViewHolder) viewHolder;
        LocalMusicItem item = items.get(i);
        mergeViewHolder.nameText.setText(item.title);
        // The listener gets the position as bound now. If items shift, it only points at the right
        // entry once the row is bound again.
        mergeViewHolder.removeButton.setOnClickListener(new RemoveClickListener(this, i));
        mergeViewHolder.itemView.setOnClickListener(null);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_item_merge, viewGroup, false);
        return new MergeViewHolder(view);
    }

    public final class MergeViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameText;
        public final Button removeButton;

        public MergeViewHolder(@NonNull View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_music_name);
            removeButton = view.findViewById(R.id.btn_remove);
        }
    }

    public interface ItemListener {

    }
}
