/*
 * Holds one FromEta per people top-list, in fields named like the matching RequestType endpoints,
 * and flattens them into a Parcel. The reading constructor and writeToParcel must handle the eight
 * fields in the same order, because a Parcel carries no field names.
 */
package com.dorrarex.fof.android.newapi.response;

import android.os.Parcel;
import android.os.Parcelable;

class Blocks implements Parcelable {
    FromEta top_writers;
    FromEta stars;
    FromEta silencers;
    FromEta talking_dead;
    FromEta pandora_links;
    FromEta like_you;
    FromEta top_influencers;
    FromEta aliens;

    public Blocks() {
    }

    /**
     * Each readParcelable needs FromEta's class loader to find its CREATOR, and a field written as
     * null comes back null.
     */
    Blocks(Parcel in) {
        top_writers = in.readParcelable(FromEta.class.getClassLoader());
        stars = in.readParcelable(FromEta.class.getClassLoader());
        silencers = in.readParcelable(FromEta.class.getClassLoader());
        talking_dead = in.readParcelable(FromEta.class.getClassLoader());
        pandora_links = in.readParcelable(FromEta.class.getClassLoader());
        like_you = in.readParcelable(FromEta.class.getClassLoader());
        top_influencers = in.readParcelable(FromEta.class.getClassLoader());
        aliens = in.readParcelable(FromEta.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract with the reading constructor. Moving one line shifts every
     * later field; for example, swapping stars and silencers would load each value into the other
     * field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(top_writers, flags);
        dest.writeParcelable(stars, flags);
        dest.writeParcelable(silencers, flags);
        dest.writeParcelable(talking_dead, flags);
        dest.writeParcelable(pandora_links, flags);
        dest.writeParcelable(like_you, flags);
        dest.writeParcelable(top_influencers, flags);
        dest.writeParcelable(aliens, flags);
    }

    public static final Creator<Blocks> CREATOR = new Creator<Blocks>() {
        public Blocks createFromParcel(Parcel source) {
            return new Blocks(source);
        }

        public Blocks[] newArray(int size) {
            return new Blocks[size];
        }
    };
}
