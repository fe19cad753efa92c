/*
 * Shows a list of contacts with a photo, name and ringtone title, and lets a partial update
 * refresh just the ringtone text. The payload variant of onBindViewHolder either does the full
 * bind or, for payload 1, only resets the ringtone title. The full bind loads the contact photo,
 * or a default drawable whose cache signature combines app version and night mode, and attaches
 * the click listener. The list passed in is what gets shown, while allContacts keeps a copy taken
 * at construction.
 */
package com.free.ringtone.maker.mp3.cutter.record.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.CacheKey;
import com.bumptech.glide.Glide;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.bean.ContactBean;
import com.SignatureKey;
import com.ImageRequestBuilder;
import com.ImageRequestManager;
import com.StringSignature;
import com.ImageRequestOptions;
import com.SignatureCache;
import com.ClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RecyclerContactAdapter extends RecyclerView.Adapter<RecyclerContactAdapter.ContactViewHolder> {

    public final Context context;
    /**
     * The caller's list itself, shown as is; changes to it need a notify call on the adapter to
     * appear.
     */
    public final List<ContactBean> contacts;
    /**
     * Filled once in the constructor, so later changes to contacts are not reflected here.
     */
    public final ArrayList<ContactBean> allContacts = new ArrayList<>();

    public RecyclerContactAdapter(Context context, @NonNull ArrayList<ContactBean> contacts) {
        this.context = context;
        this.contacts = contacts;
        allContacts.addAll(contacts);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only the parts named by the
        // payloads are updated.
        if (payloads.isEmpty()) onBindViewHolder(holder, position);
        else {
            super.onBindViewHolder(holder, position, payloads);
            ContactBean contact = contacts.get(position);
            // Each payload must be an Integer; flag 1 refreshes the ringtone title and other
            // values are ignored.
            for (Integer flag : ((List<Integer>) (List<?>) payloads)) {
                if (flag == 1) {
                    holder.ringtoneView.setText(contact.ringtoneTitle);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        ContactBean contact = contacts.get(position);
        // thumb
        if (!TextUtils.isEmpty(contact.thumbUri)) {
            ImageRequestManager requestManager = Glide.with(context);
            ImageRequestBuilder<Drawable> drawableRequest = new ImageRequestBuilder<>(requestManager.glide, requestManager, Drawable.class, requestManager.context);
            drawableRequest.loadModel(Uri.parse(contact.thumbUri)).into(holder.thumbView);
        } else {
            ImageRequestManager requestManager = Glide.with(context);
            ImageRequestBuilder<Drawable> requestBuilder = new ImageRequestBuilder<>(requestManager.glide, requestManager, Drawable.class, requestManager.context);
            ImageRequestBuilder<Drawable> resourceRequest = requestBuilder.loadModel(R.drawable.ic_contacts_default_thumb);
            // signature built from the app version and the UI night mode
            Context builderContext = requestBuilder.context;
            String packageName = builderContext.getPackageName();
            // Version signatures are shared per package name, so the package lookup only happens
            // until a key is stored.
            ConcurrentHashMap versionKeys = SignatureCache.keys;
            CacheKey versionKey = (CacheKey) versionKeys.get(packageName);
            if (versionKey == null) {
                PackageInfo packageInfo;
                try {
                    packageInfo = builderContext.getPackageManager().getPackageInfo(builderContext.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    builderContext.getPackageName();
                    packageInfo = null;
                }
                // If the package lookup fails, a random UUID is used as the version, and once
                // stored it is reused by later binds.
                String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
                StringSignature newKey = new StringSignature(version);
                // putIfAbsent settles a race between two binds: the key already in the map wins
                // and the new one is dropped.
                versionKey = (CacheKey) versionKeys.putIfAbsent(packageName, newKey);
                if (versionKey == null) {
                    versionKey = newKey;
                }
            }
            // Masking uiMode with 0x30 (Configuration.UI_MODE_NIGHT_MASK) gives, for example, 0x20
            // in night mode and 0x10 in day mode, so the cached default drawable differs between
            // the two and between app versions.
            int nightMode = builderContext.getResources().getConfiguration().uiMode & 0x30;
            SignatureKey signature = new SignatureKey(nightMode, versionKey);
            resourceRequest.apply(new ImageRequestOptions().signature(signature)).into(holder.thumbView);
        }
        // name
        holder.nameView.setText(contact.displayName);
        // ringtone title
        holder.ringtoneView.setText(contact.ringtoneTitle);
        // divider line visibility
        holder.dividerView.setVisibility(position == contacts.size() - 1 ? View.GONE : View.VISIBLE);
        // Click Action
        holder.itemView.setOnClickListener(new ClickListener(0, this, contact));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds the four views of a row, looked up once per inflated item layout.
     */
    public final class ContactViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbView;
        public final TextView nameView;
        public final TextView ringtoneView;
        public final ImageView dividerView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            nameView = itemView.findViewById(R.id.tv_name);
            ringtoneView = itemView.findViewById(R.id.tv_ringtone);
            dividerView = itemView.findViewById(R.id.iv_divide_line);
        }
    }

}
