package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stand-in for Play services' GoogleApiClient: runs API calls on its connected clients. The client
 * its Builder makes connects at once (on the main thread) when {@link GooglePlayServicesUtil} reports
 * Play services available, and fails with that result code otherwise; it runs no calls.
 */
public abstract class GoogleApiClient {
    /**
     * Queues the call until its client is connected.
     */
    public abstract <A extends ApiCall> A enqueue(A call);

    public abstract void connect();

    public abstract boolean isConnected();

    /**
     * Told when the connection comes up or goes down.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when a connection fails.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // A second call replaces the earlier callbacks; Play services keeps every registered
            // one.
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // This likewise replaces the earlier listener, where Play services keeps them all.
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient() {
                private boolean connected;

                @Override
                public <A extends ApiCall> A enqueue(A call) {
                    // Returns the call neither queued nor run; Play services runs it once
                    // connected.
                    return call;
                }

                @Override
                public void connect() {
                    // Each call checks again and calls back again, even when already connected;
                    // Play services then does nothing.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                            connected = code == 0;
                            if (connected && callbacks != null) {
                                callbacks.onConnected(null);
                            } else if (!connected && failedListener != null) {
                                failedListener.onConnectionFailed(new ConnectionResult(code));
                            }
                        }
                    });
                }

                @Override
                public boolean isConnected() {
                    return connected;
                }
            };
        }
    }
}
