package org.cocos2dx.lib.classes;

import android.app.Activity;
import android.util.Log;
import android.view.OrientationEventListener;

public class BadamOrientationListener extends OrientationEventListener {
    private static BadamOrientationListener listener;

    private BadamOrientationListener(Activity activity){
        super(activity);
    }

    /**
     * One shared instance. The activity is used only on the first call, and later calls get the
     * listener built with that first activity, until release() lets it go.
     */
    public static BadamOrientationListener getInstance(Activity activity){
        if (listener == null) {
            listener = new BadamOrientationListener(activity);
        }
        return listener;
    }

    /**
     * Turns callbacks on only when the device can report orientation.
     */
    public void init(){
        if (listener.canDetectOrientation()) {
            listener.enable();
        }else {
            listener.disable();
        }
    }

    public void release(){
        listener.disable();
        listener = null;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Log.e("KOMPASIM", "ORIENTATION:" + orientation);
    }
}
