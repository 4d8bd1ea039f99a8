// Stand-in for the Facebook SDK's Sharer: the real SDK is not available here.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The "postId" the share screen returned, or null. */
        public String getPostId() {
            return postId;
        }
    }
}
