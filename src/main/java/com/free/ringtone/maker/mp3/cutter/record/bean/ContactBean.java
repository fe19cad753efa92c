/*
 * Parcelable holder for a contact's id, name and thumbnail URI, plus its ringtone URI and title.
 * writeToParcel and the Parcel constructor handle the five strings in the same order. That order
 * must stay matched in both places whenever a field is added or moved.
 */
package com.free.ringtone.maker.mp3.cutter.record.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactBean implements Parcelable {

    public String contactId;
    public String displayName;
    public String thumbUri;
    public String ringtoneUri;
    public String ringtoneTitle;

    public ContactBean(String contactId, String displayName, String thumbUri, String ringtoneUri) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.thumbUri = thumbUri;
        this.ringtoneUri = ringtoneUri;
        // The short constructor sets the title to an empty string rather than null.
        this.ringtoneTitle = "";
    }

    public ContactBean(String contactId, String displayName, String thumbUri, String ringtoneUri, String ringtoneTitle) {
        this(contactId, displayName, thumbUri, ringtoneUri);
        this.ringtoneTitle = ringtoneTitle;
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contactId);
        dest.writeString(this.displayName);
        dest.writeString(this.thumbUri);
        dest.writeString(this.ringtoneUri);
        dest.writeString(this.ringtoneTitle);
    }

    public ContactBean(Parcel parcel) {
        this.contactId = parcel.readString();
        this.displayName = parcel.readString();
        this.thumbUri = parcel.readString();
        this.ringtoneUri = parcel.readString();
        this.ringtoneTitle = parcel.readString();
    }

    /**
     * Android's Parcelable machinery looks up this public static CREATOR field by name to rebuild
     * instances and arrays.
     */
    public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel source) {
            return new ContactBean(source);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };
}
