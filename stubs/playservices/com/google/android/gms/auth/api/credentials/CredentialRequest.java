package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' CredentialRequest: a request for stored credentials (no fields are
 * read here).
 */
public final class CredentialRequest implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and there is no CREATOR to read one back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
