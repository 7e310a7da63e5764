/*
 * Holds an integer pair named source and target for the energy data. It is Parcelable for direct
 * parcelling, and Serializable because EnergyResponse writes whole lists of links with
 * writeSerializable.
 */
package com.dorrarex.fof.android.newapi.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EnergyLink implements Parcelable, Serializable {
    int source;
    int target;

    public int getSource() {
        return source;
    }

    public int getTarget() {
        return target;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is source, then target, and the private constructor reads them back in
        // that order.
        dest.writeInt(source);
        dest.writeInt(target);
    }

    public EnergyLink() {}
    private EnergyLink(final Parcel source) {
        this.source = source.readInt();
        this.target = source.readInt();
    }

    public static final Creator<EnergyLink> CREATOR = new Creator<EnergyLink>() {
        @Override
        public EnergyLink createFromParcel(final Parcel source) {
            return new EnergyLink(source);
        }

        @Override
        public EnergyLink[] newArray(final int size) {
            return new EnergyLink[size];
        }
    };
}
