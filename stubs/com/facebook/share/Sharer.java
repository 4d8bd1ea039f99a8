// Stand-in for the Facebook SDK's Sharer: the real SDK is not available here.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
