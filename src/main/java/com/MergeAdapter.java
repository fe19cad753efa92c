/*
 * Keeps an editable list of RingtoneInfo entries shown by name. addItem appends entries, and each
 * row's remove button deletes its own entry. After a button removal, the optional
 * OnItemRemoveListener is told, so the owner can react to the new contents read through getItems.
 */
package com;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.R;

import java.util.ArrayList;

public class MergeAdapter extends RecyclerView.Adapter {
    private OnItemRemoveListener listener;
    private Context context;
    private ArrayList<RingtoneInfo> items;

    public MergeAdapter(Context context) {
        // Starts with an empty list for addItem to fill.
        this(context, new ArrayList<RingtoneInfo>());
    }

    public MergeAdapter(Context context, ArrayList<RingtoneInfo> items) {
        this.context = context;
        this.items = items;
    }

    public MergeViewHolder createHolder(ViewGroup group, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_item_merge, group, false);
        return new MergeViewHolder(itemView);
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip the adapter's
     * notifications.
     */
    public ArrayList<RingtoneInfo> getItems() {
        return items;
    }

    /**
     * If removal throws, for instance on an index out of range, the exception is swallowed and no
     * notification is sent.
     */
    public void removeItem(int pos) {
        try {
            items.remove(pos);
            notifyItemRemoved(pos);
            // Rows after pos rebind so their remove buttons hold the new indexes.
            notifyItemRangeChanged(pos, items.size() - pos);
        } catch (Exception e) {
        }
    }

    public void bindItem(MergeViewHolder holder, final int position) {
        RingtoneInfo info = items.get(position);
        holder.nameText.setText(info.name);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list shrinks before the listener runs, so the listener sees the new
                // contents.
                removeItem(position);
                if (listener != null) {
                    listener.onItemRemoved();
                }
            }
        });
        // Clears any row click listener left on a recycled view, so only the remove button acts.
        holder.itemView.setOnClickListener(null);
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.listener = listener;
    }

    public void addItem(RingtoneInfo info) {
        int index = items.size();
        items.add(info);
        // The range covers only the new row: with 3 entries, index is 3 and size minus index is 1.
        notifyItemInserted(index);
        notifyItemRangeChanged(index, items.size() - index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((MergeViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    class MergeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private Button removeButton;

        public MergeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_music_name);
            removeButton = itemView.findViewById(R.id.btn_remove);
        }
    }

    /**
     * Called after each remove-button tap, but not after addItem or a direct removeItem call.
     */
    public interface OnItemRemoveListener {
        void onItemRemoved();
    }
}
