// Stand-in for the Facebook SDK's ShareVideo: the real SDK is not available here.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo extends ShareMedia<ShareVideo, ShareVideo.Builder> {
    private ShareVideo(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareMedia.Builder<ShareVideo, Builder> {
        public Builder setLocalUrl(Uri localUrl) {
            fields.putParcelable("local_url", localUrl);
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(this);
        }
    }
}
