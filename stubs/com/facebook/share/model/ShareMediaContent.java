// Stand-in for the Facebook SDK's ShareMediaContent: the real SDK is not available here.
package com.facebook.share.model;

import java.util.List;

public final class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {
    private ShareMediaContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<ShareMediaContent, Builder> {
        public Builder setMedia(List<ShareMedia<?, ?>> media) {
            fields.putParcelableArrayList("media", ShareMedia.toBundles(media));
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
