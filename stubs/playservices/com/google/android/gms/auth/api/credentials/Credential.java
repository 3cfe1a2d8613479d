package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' Credential: a stored sign-in credential (no fields are read here).
 */
public final class Credential implements Parcelable {
    public static final Parcelable.Creator<Credential> CREATOR = new Parcelable.Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential();
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes and reads back no fields, unlike Play services' Credential.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
