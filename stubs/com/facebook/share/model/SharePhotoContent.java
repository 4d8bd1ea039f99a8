// Stand-in for the Facebook SDK's SharePhotoContent: the real SDK is not available here.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent<SharePhotoContent, SharePhotoContent.Builder> {
    private SharePhotoContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<SharePhotoContent, Builder> {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            // A null photo is kept here, unlike the SDK, which skips it; build then throws.
            photos.add(photo);
            return this;
        }

        public Builder setPhotos(List<SharePhoto> photos) {
            this.photos.clear();
            this.photos.addAll(photos);
            return this;
        }

        public SharePhotoContent build() {
            fields.putParcelableArrayList("photos", ShareMedia.toBundles(photos));
            return new SharePhotoContent(this);
        }
    }
}
