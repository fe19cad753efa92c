/*
 * Shows ringtone titles and colors the row that MediaStoreHelper.isDefaultRingtone reports for
 * ringtoneType with the highlight, leaving every other row white. onCreateViewHolder and
 * onBindViewHolder only forward to createHolder and bindItem, and a tap parses the row's uri
 * string and passes it to the listener. The default is looked up again on each bind, so after the
 * default changes the caller must rebind the rows for the highlight to move.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.R;

import java.util.ArrayList;

/**
 * Lists ringtones, highlights the row reported as default, and hands a tapped row's uri to the
 * listener.
 */
public class DefaultRingtoneAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference; adding or removing items shows only after the adapter is notified.
     */
    private ArrayList<RingtoneBean> items;
    /**
     * Fixed for the adapter's lifetime and only forwarded to MediaStoreHelper.isDefaultRingtone.
     */
    private int ringtoneType;
    private RingtoneSelectListener listener;

    /**
     * listener must not be null; every tap calls it without a check.
     */
    public DefaultRingtoneAdapter(Context context, ArrayList<RingtoneBean> items, int ringtoneType, RingtoneSelectListener listener) {
        this.context = context;
        this.items = items;
        this.ringtoneType = ringtoneType;
        this.listener = listener;
    }

    /**
     * Uses one row layout for every view type; attachToRoot is false because RecyclerView attaches
     * rows itself.
     */
    public RingtoneViewHolder createHolder(ViewGroup group, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_item_ringtone, group, false);
        return new RingtoneViewHolder(itemView);
    }

    /**
     * Runs a default-ringtone lookup per bound row, not once per list.
     */
    public void bindItem(RingtoneViewHolder holder, int position) {
        final RingtoneBean bean = items.get(position);
        holder.titleText.setText(bean.title);

        // Checked on every bind, so once rows are rebound the highlight reflects the current
        // default.
        int textColor = MediaStoreHelper.isDefaultRingtone(context, bean.uri, ringtoneType) ? Color.parseColor("#00F0FF") : Color.WHITE;
        holder.titleText.setTextColor(textColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uri is stored as a string and parsed only when the row is tapped.
                Uri uri = Uri.parse(bean.uri);
                listener.onUriSelected(uri);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindItem((RingtoneViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Finds the title view once per row so binding can reuse it.
     */
    class RingtoneViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public RingtoneViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_ringtone_title);
        }
    }
}
