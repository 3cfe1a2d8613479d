package com.google.android.gms.auth.api.proxy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' ProxyResponse: the answer to a ProxyRequest (no fields are read here).
 */
public final class ProxyResponse implements Parcelable {
    public static final Parcelable.Creator<ProxyResponse> CREATOR = new Parcelable.Creator<ProxyResponse>() {
        @Override
        public ProxyResponse createFromParcel(Parcel in) {
            return new ProxyResponse();
        }

        @Override
        public ProxyResponse[] newArray(int size) {
            return new ProxyResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes and reads back no fields, unlike Play services' ProxyResponse.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
