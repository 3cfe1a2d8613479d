package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' Result: the outcome of an API call.
 */
public interface Result {
    Status getStatus();
}
