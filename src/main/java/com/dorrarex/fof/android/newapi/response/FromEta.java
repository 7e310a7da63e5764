/*
 * Pairs a start Date with an eta string for Times and Blocks. It supports both Parcelable and
 * Serializable, so it can sit inside maps that are parcelled as serialized objects.
 */
package com.dorrarex.fof.android.newapi.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class FromEta implements Parcelable, Serializable {
    /**
     * A shared instance with the epoch date and the eta text "null"; that eta fails to parse as a
     * float, so CurrentState treats it as not loading.
     */
    public static final FromEta NULL = new FromEta(new Date(0), "null");

    Date from;
    String eta;

    public FromEta(Date date, String eta) {
        this.from = date;
        this.eta = eta;
    }

    public FromEta() {
    }

    public Date getFrom() {
        return from;
    }

    public String getEta() {
        return eta;
    }

    private FromEta(Parcel in) {
        long tmpFrom = in.readLong();
        // -1 is the value writeToParcel uses for a null date, so it maps back to null; any other
        // value becomes a Date.
        this.from = tmpFrom == -1 ? null : new Date(tmpFrom);
        this.eta = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(from != null ? from.getTime() : -1L);
        dest.writeString(eta);
    }

    public static final Creator<FromEta> CREATOR = new Creator<FromEta>() {
        @Override
        public FromEta createFromParcel(Parcel source) {
            return new FromEta(source);
        }

        @Override
        public FromEta[] newArray(int size) {
            return new FromEta[size];
        }
    };
}
