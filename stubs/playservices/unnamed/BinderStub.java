package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for Play services' binder stub base: the receiving side of a binder interface.
 */
public abstract class BinderStub extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Hands the system transactions (codes above LAST_CALL_TRANSACTION) to Binder and checks the
     * interface token of the others.
     *
     * @return true when the transaction was handled here
     */
    protected boolean handleBaseTransaction(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, in, out, flags);
        }
        in.enforceInterface(getInterfaceDescriptor());
        return false;
    }
}
