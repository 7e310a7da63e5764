/*
 * Envelope for data responses. It has one public field per payload kind, most named like
 * RequestType endpoints, plus user, error and times. Of all these fields, only energy is written
 * to and read from a Parcel.
 */
package com.dorrarex.fof.android.newapi.response;

import android.os.Parcel;
import android.os.Parcelable;

public class FofResponse implements Parcelable {
    public UserResponse user;

    public EnergyResponse energy;
    public PeoplesFofResponse aliens;
    public PeoplesFofResponse silencers;
    public PeoplesFofResponse like_you;
    public PeoplesFofResponse pandora_links;
    public PeoplesFofResponse stars;
    public PeoplesFofResponse talking_dead;
    public PeoplesFofResponse top_writers;
    public PeoplesFofResponse top_influencers;

    public StatRespose feed;
    public StatRespose personal;

    public FollowsResponse follows;
    public YourStuffResponse your_stuff;
    public LocationsResponse locations;

    public AgesResponse friends;
    public PeopleResponse people;
    public ErrorResponse error;
    public TimesResponse times;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A FofResponse rebuilt from a parcel has energy set and every other field null. Adding a
        // field to parcelling means writing it here and reading it in the same order in the
        // private constructor.
        dest.writeParcelable(energy, flags);
    }

    public FofResponse() {}
    private FofResponse(final Parcel source) {
        this.energy = source.readParcelable(EnergyResponse.class.getClassLoader());
    }

    public static final Creator<FofResponse> CREATOR = new Creator<FofResponse>() {
        @Override
        public FofResponse createFromParcel(final Parcel source) {
            return new FofResponse(source);
        }

        @Override
        public FofResponse[] newArray(final int size) {
            return new FofResponse[size];
        }
    };
}
