/*
 * Unlike the SDK class, this stub has no getters and is not parcelable; only toString reads the
 * fields.
 */
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's AppInviteContent: the app link and preview image of an invite.
 */
public final class AppInviteContent {
    private final String applinkUrl;
    private final String previewImageUrl;

    private AppInviteContent(Builder builder) {
        this.applinkUrl = builder.applinkUrl;
        this.previewImageUrl = builder.previewImageUrl;
    }

    @Override
    public String toString() {
        return "AppInviteContent(" + applinkUrl + ", " + previewImageUrl + ")";
    }

    /**
     * Builds an invite.
     */
    public static class Builder {
        private String applinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
