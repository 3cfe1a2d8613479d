package unnamed;

import android.content.Context;
import android.graphics.Point;

/**
 * Class that encapsulates a request for loading an image
 */
public final class ImageRequest {

    /**
     * The ID of the image
     */
    String id;

    /**
     * The size in which to load the image as a {@link Point}
     */
    Point size;

    /**
     * The {@link Context}
     */
    Context context;

    /**
     * Whether a network connection was available when the request was created
     */
    boolean networkAvailable;

    /**
     * The loading task sets context to null once it is done, so a finished request does not keep
     * it alive.
     */
    ImageRequest(String id, Point size, Context context, boolean networkAvailable) {
        this.id = id;
        this.size = size;
        this.context = context;
        this.networkAvailable = networkAvailable;
    }
}
