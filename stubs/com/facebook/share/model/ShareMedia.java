// Stand-in for the Facebook SDK's ShareMedia: the real SDK is not available here. Like the
// content, a medium keeps its fields in a Bundle.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareMedia<M extends ShareMedia<M, B>, B extends ShareMedia.Builder<M, B>> {
    private final Bundle fields;

    ShareMedia(Builder<M, B> builder) {
        fields = new Bundle(builder.fields);
        fields.putString("media_type", getClass().getSimpleName());
    }

    Bundle toBundle() {
        return new Bundle(fields);
    }

    static ArrayList<Bundle> toBundles(List<? extends ShareMedia<?, ?>> media) {
        ArrayList<Bundle> bundles = new ArrayList<>();
        for (ShareMedia<?, ?> medium : media) {
            bundles.add(medium.toBundle());
        }
        return bundles;
    }

    abstract static class Builder<M extends ShareMedia<M, B>, B extends Builder<M, B>> {
        final Bundle fields = new Bundle();
    }
}
