// Stand-in for the Facebook SDK's ShareVideoContent: the real SDK is not available here.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {
    private ShareVideoContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<ShareVideoContent, Builder> {
        /**
         * setVideo and setPreviewPhoto throw on null here, unlike the SDK, which stores null.
         */
        public Builder setVideo(ShareVideo video) {
            fields.putBundle("video", video.toBundle());
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            fields.putString("content_title", contentTitle);
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            fields.putString("content_description", contentDescription);
            return this;
        }

        public Builder setPreviewPhoto(SharePhoto previewPhoto) {
            fields.putBundle("preview_photo", previewPhoto.toBundle());
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
