package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' parcel helpers for binder calls: a typed object is a presence flag (0 or 1) and
 * then its fields.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    public static void writeTypedObject(Parcel out, Parcelable value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            value.writeToParcel(out, 0);
        }
    }

    public static void writeStrongInterface(Parcel out, IInterface value) {
        out.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
