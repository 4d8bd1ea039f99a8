// Stand-in for the Facebook SDK's SharePhoto: the real SDK is not available here.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto extends ShareMedia<SharePhoto, SharePhoto.Builder> {
    private SharePhoto(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareMedia.Builder<SharePhoto, Builder> {
        public Builder setBitmap(Bitmap bitmap) {
            fields.putParcelable("bitmap", bitmap);
            return this;
        }

        public Builder setCaption(String caption) {
            fields.putString("caption", caption);
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            fields.putBoolean("user_generated", userGenerated);
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
