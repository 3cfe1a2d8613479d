package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;

/**
 * Stand-in for Play services' save request: the credential that a save request hands to the
 * credentials service. Only what the callers compile against: nothing here reaches that service,
 * so it is never written out.
 */
public final class SaveRequest implements Parcelable {
    private final Credential credential;

    public SaveRequest(Credential credential) {
        this.credential = credential;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
