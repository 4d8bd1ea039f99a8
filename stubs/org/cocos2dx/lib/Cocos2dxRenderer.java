/*
 * Stand-in for the cocos2d-x renderer: it draws nothing and only tells whether its surface exists.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    volatile boolean mSurfaceCreated;

    public boolean isSurfaceCreated() {
        return mSurfaceCreated;
    }
}
