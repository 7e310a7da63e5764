/*
 * Enumerates three statistics pages, each with a title resource and the RequestType tied to it. It
 * is Parcelable so that a constant can travel in a Bundle, encoded by its ordinal alone.
 */
package com.dorrarex.fof.android.model.stat;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrarex.fof.android.R;
import com.dorrarex.fof.android.newapi.RequestType;

import java.util.Arrays;
import java.util.List;

/**
 * About your Timeline & What did you post?
 */
public enum Statistics implements Parcelable {
    YOUR_TIMELINE_STATS(R.string.your_timeline_stats, RequestType.FEED),
    WHAT_DID_YOU_POST(R.string.what_did_you_post, RequestType.PERSONAL),
    YOUR_STUFF(R.string.your_stuff_stat, RequestType.YOUR_STUFF);

    final public int statTitleResId;
    private final RequestType requestType;

    Statistics(int statTitleResId, RequestType requestType) {
        this.statTitleResId = statTitleResId;
        this.requestType = requestType;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    final static public List<Statistics> statistics = Arrays.asList(YOUR_TIMELINE_STATS, WHAT_DID_YOU_POST, YOUR_STUFF);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the ordinal is written, so reordering or inserting constants changes which value a
        // stored parcel decodes to.
        parcel.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<Statistics> CREATOR = new Parcelable.Creator<Statistics>() {
        @Override
        public Statistics createFromParcel(Parcel source) {
            // Decodes by index: a written 1 yields values()[1], which is WHAT_DID_YOU_POST. An int
            // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public Statistics[] newArray(int size) {
            return new Statistics[size];
        }
    };
}
