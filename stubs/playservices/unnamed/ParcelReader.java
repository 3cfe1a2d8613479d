package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' SafeParcelReader. Layout: an object header int and the object's size in bytes,
 * then its fields, each a header int (field id in the low 16 bits), its size in bytes and its
 * content.
 */
public final class ParcelReader {
    private ParcelReader() {
    }

    /**
     * Reads the object header and size.
     *
     * @return the position where the object ends
     */
    public static int readObjectEnd(Parcel parcel) {
        // The header is not checked; SafeParcelReader throws on a wrong object id.
        parcel.readInt();
        int size = parcel.readInt();
        return parcel.dataPosition() + size;
    }

    public static void skipField(Parcel parcel, int header) {
        // The size is always read as its own int; SafeParcelReader first tries the header's high
        // 16 bits.
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = parcel.readInt();
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Object ends at " + end + ", read up to " + parcel.dataPosition());
        }
    }
}
