/*
 * Builds custom toasts in two steps. A Builder collects the layout, title, image entity and
 * length, and makeSandwich copies them into a Toaster whose fields are final. Each toast(context)
 * call inflates a fresh view, so one Toaster can produce several toasts. Views missing from the
 * layout are skipped, and the image view is hidden when no entity was set.
 */
package de.miralor.applike.utils.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.miralor.applike.R;

import unnamed.ImageLoader;

/**
 * A toast with its own layout: a title and, if given, the image of an image entity (loaded like
 * every app image). Built with {@link Builder} or {@link ProgressBuilder}, shown with
 * {@code toast(context).show()} on the main thread.
 */
public final class Toaster {

    private final int layoutResId;
    private final int length;
    private final String title;
    private final String imageEntity;

    private Toaster(Builder builder) {
        this.layoutResId = builder.layoutResId;
        this.length = builder.length;
        this.title = builder.title;
        this.imageEntity = builder.imageEntity;
    }

    /**
     * Inflates the layout and fills in title and image.
     *
     * @return the toast, not yet shown
     */
    public Toast toast(Context context) {
        // Inflated without a parent, since the view gets one only when the toast displays it.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        TextView titleView = view.findViewById(R.id.toast_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        ImageView imageView = view.findViewById(R.id.toast_image);
        if (imageView != null) {
            // Image loading is started without waiting for it; the toast is returned right away.
            if (imageEntity != null) {
                ImageLoader.getHelper().loadImageAsync(context, imageEntity, imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(length);
        return toast;
    }

    /**
     * Builds a toast in the simple toast layout.
     */
    public static class Builder {
        /**
         * Defaults: the simple_toast layout, short length, no title and no image.
         */
        int layoutResId = R.layout.simple_toast;
        int length = Toast.LENGTH_SHORT;
        String title;
        String imageEntity;

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * @param imageEntity the id of a stored or downloadable image, e.g. a game's small image
         */
        public Builder withImageEntity(String imageEntity) {
            this.imageEntity = imageEntity;
            return this;
        }

        /**
         * @param length {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
         */
        public Builder withLength(int length) {
            this.length = length;
            return this;
        }

        /**
         * Copies the builder's current values, so later changes to the builder do not affect the
         * Toaster already built.
         */
        public Toaster makeSandwich() {
            return new Toaster(this);
        }
    }

    /**
     * Builds a toast in a layout of the caller's choice.
     */
    public static final class ProgressBuilder extends Builder {
        /**
         * This returns ProgressBuilder, but the inherited setters return Builder, so withLayout
         * has to come before them in a call chain.
         */
        public ProgressBuilder withLayout(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }
    }
}
