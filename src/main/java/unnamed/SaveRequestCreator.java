/*
 * Unparcels a SaveRequest by scanning tagged fields, each of which starts with an int header. Only
 * field 1, the Credential, is kept.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.internal.SaveRequest;

/**
 * Rebuilds SaveRequest from a field list that ends at the position readObjectEnd returns.
 */
public final class SaveRequestCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectEnd(parcel);
    // Stays null if field 1 never appears before the end position.
    Credential credential = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // The low 16 bits are the field id; for example, a header of 0x00080001 selects case 1.
      switch (0xFFFF & header) {
        default:
          // Unknown ids are skipped rather than rejected.
          ParcelReader.skipField(parcel, header);
          break;
        case 1:
          credential = ParcelReader.readParcelable(parcel, header, Credential.CREATOR);
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    return new SaveRequest(credential);
  }

  @Override
  public final Object[] newArray(int size) {
    return new SaveRequest[size];
  }
}
