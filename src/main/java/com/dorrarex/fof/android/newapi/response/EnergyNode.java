/*
 * Holds an id and a name for the energy data; only the name has a getter. It needs Serializable as
 * well as Parcelable because EnergyResponse parcels its node list with writeSerializable.
 */
package com.dorrarex.fof.android.newapi.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EnergyNode implements Parcelable, Serializable {
    String id;
    String name;

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written before name, matching the read order in the private constructor, and a
        // null string round-trips as null.
        dest.writeString(id);
        dest.writeString(name);
    }

    public EnergyNode() {}
    private EnergyNode(final Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
    }

    public static final Creator<EnergyNode> CREATOR = new Creator<EnergyNode>() {
        @Override
        public EnergyNode createFromParcel(final Parcel source) {
            return new EnergyNode(source);
        }

        @Override
        public EnergyNode[] newArray(final int size) {
            return new EnergyNode[size];
        }
    };
}
