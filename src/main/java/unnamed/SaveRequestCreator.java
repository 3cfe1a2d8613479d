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
    int i = ParcelReader.readObjectEnd(parcel);
    // Stays null when field 1 is absent.
    Credential credential = null;
    while (parcel.dataPosition() < i) {
      int j = parcel.readInt();
      // The low 16 bits of the header are the field id. Unknown ids are skipped.
      switch (0xFFFF & j) {
        default:
          ParcelReader.skipField(parcel, j);
          break;
        case 1:
          credential = ParcelReader.readParcelable(parcel, j, Credential.CREATOR);
      }
    }
    ParcelReader.ensureAtEnd(parcel, i);
    return new SaveRequest(credential);
  }

  @Override
  public final Object[] newArray(int i) {
    return new SaveRequest[i];
  }
}
