/*
 * Carries one caller theme, with its nested cover, between components as a Parcelable. The Parcel
 * constructors read fields in exactly the order writeToParcel writes them, and CREATOR is how the
 * platform rebuilds instances.
 */
package com.quaronia.caller.id.screen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One caller theme from xqfb.json. url is the effect file, thumbUrl its cover's url.
 */
public class EffectBean implements Parcelable {

    public long id;
    public String url;
    public long size;
    public int width;
    public int height;
    public String src;
    public long updateTime;
    public int download;
    public int lastDownload;
    public String thumbUrl;
    /**
     * May be null; writeParcelable and readParcelable carry a null through.
     */
    public EffectCover cover;

    public EffectBean() {
    }

    /**
     * Reads must match writeToParcel one for one, in order and type. A new field goes at the same
     * position in both, or every later value is read from the wrong bytes.
     */
    private EffectBean(Parcel in) {
        id = in.readLong();
        url = in.readString();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        src = in.readString();
        updateTime = in.readLong();
        download = in.readInt();
        lastDownload = in.readInt();
        thumbUrl = in.readString();
        // EffectCover's class loader lets the platform find the nested class by the name
        // writeParcelable stored.
        cover = in.readParcelable(EffectCover.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(src);
        dest.writeLong(updateTime);
        dest.writeInt(download);
        dest.writeInt(lastDownload);
        dest.writeString(thumbUrl);
        dest.writeParcelable(cover, flags);
    }

    @Override
    public int describeContents() {
        // 0: nothing here holds a file descriptor.
        return 0;
    }

    public static final Creator<EffectBean> CREATOR = new Creator<EffectBean>() {
        @Override
        public EffectBean createFromParcel(Parcel in) {
            return new EffectBean(in);
        }

        @Override
        public EffectBean[] newArray(int size) {
            // Used by the platform for arrays; the elements start null.
            return new EffectBean[size];
        }
    };

    public static class EffectCover implements Parcelable {

        public long id;
        public String url;
        /**
         * An int here, unlike EffectBean.size, so it is written and read with writeInt and
         * readInt.
         */
        public int size;
        public int width;
        public int height;
        public String src;

        public EffectCover() {
        }

        /**
         * Same order as this class's writeToParcel: id, url, size, width, height, src.
         */
        private EffectCover(Parcel in) {
            id = in.readLong();
            url = in.readString();
            size = in.readInt();
            width = in.readInt();
            height = in.readInt();
            src = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(url);
            dest.writeInt(size);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(src);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<EffectCover> CREATOR = new Creator<EffectCover>() {
            @Override
            public EffectCover createFromParcel(Parcel in) {
                return new EffectCover(in);
            }

            @Override
            public EffectCover[] newArray(int size) {
                return new EffectCover[size];
            }
        };
    }
}
