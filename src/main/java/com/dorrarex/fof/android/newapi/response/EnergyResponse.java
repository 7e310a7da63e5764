/*
 * Groups the energy payload into a list of links and a list of nodes. Parcelling stores each list
 * as one serialized object, which is why both element types also implement Serializable.
 */
package com.dorrarex.fof.android.newapi.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EnergyResponse implements Parcelable {
    /**
     * Both lists start empty, so a default-constructed response returns empty lists from the
     * getters rather than null.
     */
    ArrayList<EnergyLink> links = new ArrayList<>();
    ArrayList<EnergyNode> nodes = new ArrayList<>();

    public ArrayList<EnergyLink> getLinks() {
        return links;
    }

    public ArrayList<EnergyNode> getNodes() {
        return nodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(links);
        dest.writeSerializable(nodes);
    }

    public EnergyResponse() {}
    private EnergyResponse(final Parcel source) {
        // Reads in the order written, links then nodes. The generic casts are unchecked, so
        // element types are not verified here.
        this.links = (ArrayList<EnergyLink>) source.readSerializable();
        this.nodes = (ArrayList<EnergyNode>) source.readSerializable();
    }

    public static final Creator<EnergyResponse> CREATOR = new Creator<EnergyResponse>() {
        @Override
        public EnergyResponse createFromParcel(final Parcel source) {
            return new EnergyResponse(source);
        }

        @Override
        public EnergyResponse[] newArray(final int size) {
            return new EnergyResponse[size];
        }
    };
}
