// Stand-in for the Facebook SDK's ShareLinkContent: the real SDK is not available here.
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private ShareLinkContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
        public Builder setQuote(String quote) {
            fields.putString("quote", quote);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
