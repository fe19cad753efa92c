/*
 * Binds a list of contacts to RecyclerView rows that show a thumbnail, the name and the ringtone
 * title, and opens ContactRingtoneActivity for a tapped contact. The overridden onCreateViewHolder
 * and onBindViewHolder delegate to createContactViewHolder and bindViewHolder, which handle only
 * ContactViewHolder. addContacts and updateContact change the list and notify only the rows
 * affected.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.bean.ContactBean;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.ContactRingtoneActivity;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter  {
    private Context context;
    private ArrayList<ContactBean> contacts;

    public ContactAdapter(Context context) {
        this(context,new ArrayList<ContactBean>());
    }

    public ContactAdapter(Context context, ArrayList<ContactBean> contacts) {
        this.context = context;
        // The given list is stored as is, so it is shared with the caller.
        this.contacts = contacts;
    }


    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.recycler_item_contact,parent,false);
        return new ContactViewHolder(v);
    }

    public void bindViewHolder(ContactViewHolder holder, int position) {
        final ContactBean contact = contacts.get(position);
        // TextUtils.isEmpty covers both null and empty strings, and in those cases the default
        // drawable is loaded.
        if(!TextUtils.isEmpty(contact.thumbUri)){
            Glide.with(context).load(Uri.parse(contact.thumbUri)).into(holder.thumbView);
        }else {
            Glide.with(context).load(R.drawable.ic_contacts_default_thumb).into(holder.thumbView);
        }

        holder.nameView.setText(contact.displayName);
        holder.ringtoneView.setText(contact.ringtoneTitle);
        // The divider is hidden on the last row only: with 5 contacts, position 4 gets GONE.
        int divideVisible = position==contacts.size()-1?View.GONE:View.VISIBLE;
        holder.divideView.setVisibility(divideVisible);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ContactRingtoneActivity.class);
                // The whole ContactBean travels as an extra, so it must be Serializable or
                // Parcelable.
                intent.putExtra("CONTACT_BEAN",contact);
                context.startActivity(intent);
            }
        });
    }

    public void updateContact(ContactBean newContact){
        // Matches by contactId and stops at the first hit; a contact not in the list changes
        // nothing.
        for(ContactBean contact:contacts){
            if(contact.contactId.equals(newContact.contactId)){
                contact.ringtoneUri = newContact.ringtoneUri;
                contact.ringtoneTitle = newContact.ringtoneTitle;
                notifyItemChanged(contacts.indexOf(contact));
                break;
            }
        }
    }

    public void addContacts(ArrayList<ContactBean> newContacts){
        // New rows start at the old count: 10 existing contacts plus 5 new ones notifies insertion
        // at positions 10 to 14.
        int insertStart = getItemCount();
        contacts.addAll(newContacts);
        notifyItemRangeInserted(insertStart,newContacts.size());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ContactViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent,viewType);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder{
       private ImageView thumbView;
       private TextView nameView;
       private TextView ringtoneView;
       private ImageView divideView;

       public ContactViewHolder(View itemView) {
           super(itemView);
           thumbView = itemView.findViewById(R.id.iv_thumb);
           nameView = itemView.findViewById(R.id.tv_name);
           ringtoneView = itemView.findViewById(R.id.tv_ringtone);
           divideView = itemView.findViewById(R.id.iv_divide_line);
       }
   }
}
