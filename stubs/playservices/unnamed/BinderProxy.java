package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for Play services' binder proxy base: the calling side of a binder interface.
 */
public abstract class BinderProxy implements IInterface {
    private final IBinder target;
    private final String descriptor;

    protected BinderProxy(IBinder target, String descriptor) {
        this.target = target;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return target;
    }

    /**
     * @return a new request that starts with the interface token
     */
    protected final Parcel obtainRequest() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * Sends the request, waits for the reply and recycles both.
     */
    protected final void sendTransaction(int code, Parcel request) {
        Parcel reply = Parcel.obtain();
        try {
            target.transact(code, request, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            // The RemoteException comes out unchecked here, where the Play services base proxy
            // declares it.
            throw e.rethrowAsRuntimeException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
}
