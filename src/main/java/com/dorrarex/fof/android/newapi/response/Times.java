/*
 * Holds the overall FromEta plus a map of per-block FromEta values, and parcels both. CurrentState
 * reads overall to judge whether loading continues.
 */
package com.dorrarex.fof.android.newapi.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Times implements Parcelable {
    FromEta overall;
    HashMap<String, FromEta> blocks;

    public FromEta getOverall() {
        return overall;
    }

    public HashMap<String, FromEta> getBlocks() {
        return blocks;
    }

    public Times() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(overall, 0);
        // The map goes in as one serialized object, so each FromEta inside it must be
        // Serializable. The private constructor reads overall first, then this map.
        dest.writeSerializable(blocks);
    }

    private Times(Parcel in) {
        overall = in.readParcelable(FromEta.class.getClassLoader());
        blocks = (HashMap<String, FromEta>) in.readSerializable();
    }

    public static final Creator<Times> CREATOR = new Creator<Times>() {
        @Override
        public Times createFromParcel(Parcel source) {
            return new Times(source);
        }

        @Override
        public Times[] newArray(int size) {
            return new Times[size];
        }
    };
}
