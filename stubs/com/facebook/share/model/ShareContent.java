// Stand-in for the Facebook SDK's ShareContent: the real SDK is not available here. The builders
// write each field set into a Bundle, which the share screen's Intent carries.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareContent<P extends ShareContent<P, E>, E extends ShareContent.Builder<P, E>> {
    private final Bundle fields;

    ShareContent(Builder<P, E> builder) {
        fields = new Bundle(builder.fields);
        fields.putString("content_type", getClass().getSimpleName());
    }

    /** For the stand-in's dialogs: the fields set, one extra each. */
    public Bundle toBundle() {
        return new Bundle(fields);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<P extends ShareContent<P, E>, E extends Builder<P, E>> {
        final Bundle fields = new Bundle();

        public E setContentUrl(Uri contentUrl) {
            fields.putParcelable("content_url", contentUrl);
            return (E) this;
        }

        public E setPeopleIds(List<String> peopleIds) {
            fields.putStringArrayList("people_ids", new ArrayList<>(peopleIds));
            return (E) this;
        }

        public E setPlaceId(String placeId) {
            fields.putString("place_id", placeId);
            return (E) this;
        }

        public E setPageId(String pageId) {
            fields.putString("page_id", pageId);
            return (E) this;
        }

        public E setRef(String ref) {
            fields.putString("ref", ref);
            return (E) this;
        }
    }
}
