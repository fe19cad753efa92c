/*
 * Lists the device's ringtones of one type and marks which entry is the current system default.
 * The constructor takes a snapshot of the default ringtone URI for that type. Each bind compares
 * its row against both that snapshot and a fresh query of the default, so a default changed after
 * construction shows up on the next bind. Each row has a select handler on the whole row and an
 * action handler on a separate set button.
 */
package com.free.ringtone.maker.mp3.cutter.record.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ItemActionListener;
import com.ItemSelectListener;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.RingtoneItem;
import com.ClickAlphaTouchListener;
import com.ImageLoader;
import com.RingtoneCallback;

import java.util.ArrayList;

/**
 * 系统铃声
 */
public class RecyclerSystemRingtoneAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final ArrayList<RingtoneItem> ringtones;
    public final int ringtoneType;
    public final ImageLoader callback;
    /**
     * Holds the default URI as a string from construction time, or null when the system reports
     * none. Nothing in this class refreshes it.
     */
    public String defaultRingtoneUri;

    public RecyclerSystemRingtoneAdapter(Context context, @NonNull ArrayList<RingtoneItem> ringtones,
                                         int ringtoneType, RingtoneCallback callback) {
        this.context = context;
        this.ringtones = ringtones;
        this.ringtoneType = ringtoneType;
        this.callback = callback;
        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType);
        this.defaultRingtoneUri = (defaultUri == null) ? null : defaultUri.toString();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        RingtoneViewHolder ringtoneViewHolder = (RingtoneViewHolder) viewHolder;
        RingtoneItem ringtone = ringtones.get(i);
        ringtoneViewHolder.titleText.setText(ringtone.title);
        // A null snapshot matches rows whose uri is null, so an entry without a URI counts as the
        // saved default when the system has no default.
        boolean isSavedDefault = (defaultRingtoneUri == null) ?
                (ringtone.uri == null) :
                defaultRingtoneUri.equals(ringtone.uri);
        int textColor = isSavedDefault ? Color.parseColor("") : Color.WHITE;
        ringtoneViewHolder.titleText.setTextColor(textColor);
        // Queried again on every bind rather than read from the snapshot. The two values differ
        // once the default changes while this adapter exists.
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType);
        boolean isDefaultRingtone = (ringtoneUri == null) ?
                (ringtone.uri == null) :
                ringtoneUri.toString().equals(ringtone.uri);
        // The set button shows only on the row that was the default at construction but no longer
        // is. For example, with snapshot A and current default B, row A shows the button, row B
        // shows the chosen icon, and all other rows show neither. INVISIBLE keeps the button's
        // space in the layout.
        ringtoneViewHolder.setButton.setVisibility(isSavedDefault && !isDefaultRingtone ? View.VISIBLE : View.INVISIBLE);
        ringtoneViewHolder.setButton.setOnClickListener(new ItemActionListener(this, ringtone, 2));
        ringtoneViewHolder.chosenIcon.setVisibility(isDefaultRingtone ? View.VISIBLE : View.INVISIBLE);
        ringtoneViewHolder.itemView.setOnClickListener(new ItemSelectListener(this, ringtone, 1));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_item_ringtone, viewGroup, false);
        return new RingtoneViewHolder(view);
    }

    public final class RingtoneViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleText;
        public final TextView setButton;
        public final ImageView chosenIcon;

        public RingtoneViewHolder(@NonNull View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_ringtone_title);
            setButton = view.findViewById(R.id.tv_set);
            chosenIcon = view.findViewById(R.id.iv_chosen);
            // The touch listener is attached once per holder, while the click handlers are
            // replaced on every bind.
            setButton.setOnTouchListener(new ClickAlphaTouchListener(0));
        }
    }
}
