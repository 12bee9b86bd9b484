/*
 * Carries one message through Parcels; fields are written and read in the order type, language,
 * content.
 */
package com.quaronia.caller.id.screen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One love message: its category (1 to 6), language (0 Thai, 1 other) and text.
 */
public class MessageBean implements Parcelable {

    public int type;
    public int language;
    public String content;

    public MessageBean() {
    }

    /**
     * Must read in the same order and types that writeToParcel writes, or later fields are
     * misread.
     */
    private MessageBean(Parcel in) {
        type = in.readInt();
        language = in.readInt();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(language);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform rebuilds instances through this field, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
}
