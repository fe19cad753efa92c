/*
 * Lists ringtones for one contact, marking the one the contact already uses and highlighting the
 * one currently picked. Each bind compares the row's URI with currentUri and with the contact's
 * ringtone URI to pick the title color, whether the SET action shows and whether the chosen mark
 * shows. Row taps and SET taps go to listeners built with this adapter.
 */
package com.free.ringtone.maker.mp3.cutter.record.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ItemActionListener;
import com.RingtoneSelectListener;
import com.ItemSelectListener;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.bean.ContactBean;
import com.RingtoneItem;
import com.ClickAlphaTouchListener;
import com.RingtoneCallback;

import java.util.ArrayList;

public class RecyclerContactRingtoneAdapter extends RecyclerView.Adapter<RecyclerContactRingtoneAdapter.RingtoneViewHolder> {

    public final Context context;
    public final ArrayList<RingtoneItem> ringtones;

    public final ContactBean contact;
    public final RingtoneCallback selectionListener;

    /**
     * URI of the highlighted row; rows only change color when rebound after it changes.
     */
    public String currentUri;

    public RecyclerContactRingtoneAdapter(Context context, @NonNull ArrayList<RingtoneItem> ringtones, ContactBean contact, RingtoneSelectListener selectionListener) {
        this.context = context;
        this.ringtones = ringtones;
        this.contact = contact;
        this.selectionListener = selectionListener;
        Uri uri = Uri.parse(contact.ringtoneUri);
        // Uri.parse keeps the given string, so currentUri starts equal to the contact's ringtone
        // URI and no row shows SET until it changes.
        this.currentUri = uri == null ? "" : uri.toString();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_item_ringtone, parent, false);
        return new RingtoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RingtoneViewHolder holder, int position) {
        RingtoneItem ringtone = ringtones.get(position);
        // ringtone title
        holder.titleView.setText(ringtone.title);

        // ringtone title color
        if (currentUri.equals(ringtone.uri)) holder.titleView.setTextColor(Color.parseColor("#00F0FF"));
        else holder.titleView.setTextColor(Color.WHITE);

        // "SET" text visibility
        boolean systemRingtone = contact.ringtoneUri.equals(ringtone.uri);
        // SET shows only on the highlighted row when it is not already the contact's ringtone;
        // with contact ringtone A and currentUri B, row B is cyan with SET, row A is white with
        // only the chosen mark, and other rows show neither.
        holder.setView.setVisibility(currentUri.equals(ringtone.uri) && !systemRingtone ? View.VISIBLE : View.INVISIBLE);
        holder.setView.setOnClickListener(new ItemActionListener(this, ringtone, 0));

        // The chosen mark follows the contact's stored ringtone, not the highlight.
        holder.chosenView.setVisibility(systemRingtone ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(new ItemSelectListener(this, ringtone, 0));
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    public final class RingtoneViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView setView;
        public final ImageView chosenView;

        public RingtoneViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_ringtone_title);
            setView = itemView.findViewById(R.id.tv_set);
            chosenView = itemView.findViewById(R.id.iv_chosen);
            setView.setOnTouchListener(new ClickAlphaTouchListener(0));
        }
    }

}
