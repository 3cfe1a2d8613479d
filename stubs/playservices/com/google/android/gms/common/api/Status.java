package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.Result;

/**
 * Stand-in for Play services' Status: the status code of a finished call; it is its own result.
 */
public final class Status implements Result, Parcelable {
    /**
     * The success status (code 0).
     */
    public static final Status RESULT_SUCCESS = new Status(0);

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the code is written, as a plain int; Play services' Status writes a safe-parcel
        // object that also carries the message and resolution.
        dest.writeInt(statusCode);
    }

    @Override
    public String toString() {
        return "Status(" + statusCode + ")";
    }
}
