/*
 * Pairs a value with an epoch-millisecond expiry after which getData returns null; the public
 * field ignores expiry.
 */
package org.cocos2dx.lib.common;

public class TmpData<T> {
    private long mExpireAt;

    public final T data;

    public TmpData(T data, long expireAt) {
        this.data = data;
        this.mExpireAt = expireAt;
    }

    public T getData() {
        if (System.currentTimeMillis() >= mExpireAt) {
            return null;
        }
        return data;
    }
}
