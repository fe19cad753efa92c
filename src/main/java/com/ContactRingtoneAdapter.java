/*
 * Shows each RingtoneBean's title in a row and colors the row with the highlight when its uri
 * string equals the contact's ringtoneUri. The RecyclerView callbacks forward to
 * createRingtoneViewHolder and bindViewHolder, and a tap hands the row's parsed Uri to the
 * RingtoneSelectListener. The list and the contact are held by reference, so rows show later
 * changes only after the adapter is notified and rebinds them.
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
import com.free.ringtone.maker.mp3.cutter.record.bean.ContactBean;

import java.util.ArrayList;

/**
 * Lists ringtones for one contact and highlights the one currently assigned to it.
 */
public class ContactRingtoneAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held, not copied, so getItemCount always reflects the list's current size.
     */
    private ArrayList<RingtoneBean> ringtones;
    /**
     * Only its ringtoneUri is read, compared as a string on every bind; a null ringtoneUri
     * highlights no row.
     */
    private ContactBean contact;
    private RingtoneSelectListener listener;

    public ContactRingtoneAdapter(Context context, ArrayList<RingtoneBean> ringtones,ContactBean contact, RingtoneSelectListener listener) {
        this.context = context;
        this.ringtones = ringtones;
        this.contact = contact;
        this.listener = listener;
    }

    /**
     * Every viewType gets the same row layout, inflated without attaching so that RecyclerView can
     * add the row itself.
     */
    public RingtoneViewHolder createRingtoneViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.recycler_item_ringtone,parent,false);
        return new RingtoneViewHolder(v);
    }

    public void bindViewHolder(RingtoneViewHolder holder, int position) {
        final RingtoneBean ringtone = ringtones.get(position);
        holder.titleView.setText(ringtone.title);
        // The color is set on every bind, so a recycled row never keeps a stale highlight.
        // ringtone.uri must be non-null.
        int color = ringtone.uri.equals(contact.ringtoneUri)?Color.parseColor("#00F0FF"):Color.WHITE;
        holder.titleView.setTextColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is only reported to the listener. The adapter neither changes
                // contact.ringtoneUri nor redraws.
                Uri uri = Uri.parse(ringtone.uri);
                listener.onUriSelected(uri);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only RingtoneViewHolder instances are created, which matches this cast.
        bindViewHolder((RingtoneViewHolder)holder,position);
    }

    /**
     * Holders come only from here, which is what lets onBindViewHolder cast them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRingtoneViewHolder(parent,viewType);
    }

    /**
     * Looks up the title view once per row, so binding does not search the view tree again.
     */
    class RingtoneViewHolder extends RecyclerView.ViewHolder{

       private TextView titleView;

       public RingtoneViewHolder(View itemView) {
           super(itemView);

           titleView = itemView.findViewById(R.id.tv_ringtone_title);
       }
   }
}
