/*
 * Carries the server's loading progress as a Times tree, together with a timestamp set through
 * setTimeStamp, and can be parcelled. isStillLoading reads the overall estimate to decide whether
 * loading continues.
 */
package com.dorrarex.fof.android.newapi.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentState implements Parcelable {
    Times times;

    private long timeStamp;

    public CurrentState() {

    }

    public Times getTimes() {
        return times;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    private CurrentState(Parcel in) {
        timeStamp = in.readLong();
        times = in.readParcelable(Times.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeStamp);
        // Written after timeStamp, and the private constructor reads both back in that same order.
        dest.writeParcelable(times, 0);
    }

    /**
     * Parses the overall eta as a float: "12.5" gives true and "0" gives false. Any failure is
     * caught and yields false, whether from null times, a null overall, or the unparsable "null"
     * text of FromEta.NULL.
     */
    public boolean isStillLoading() {
        try {
            return Float.parseFloat(getTimes().getOverall().eta) > 0.0f;
        } catch (Exception e) {
            return false;
        }
    }

    public static final Creator<CurrentState> CREATOR = new Creator<CurrentState>() {
        @Override
        public CurrentState createFromParcel(Parcel source) {
            return new CurrentState(source);
        }

        @Override
        public CurrentState[] newArray(int size) {
            return new CurrentState[size];
        }
    };

}
