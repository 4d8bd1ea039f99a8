/*
 * Connects the launcher activity's lifecycle to the app's helpers. onCreate first registers the
 * activity with CommonInterfaces and SpecialInterfaces, then starts the remaining helpers and an
 * update check; each later callback forwards to the helpers concerned. onDestroy undoes the
 * receiver and orientation-listener setup made in onCreate, before the activity itself is torn
 * down.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.classes.BadamBaseActivity;
import org.cocos2dx.lib.classes.BadamOrientationListener;
import org.cocos2dx.lib.common.AvatarHelper;
import org.cocos2dx.lib.common.CommonInterfaces;
import org.cocos2dx.lib.common.ConnectivityHelper;
import org.cocos2dx.lib.common.EditBoxHelper;
import org.cocos2dx.lib.common.UpdateHelper;
import org.cocos2dx.lua.sensors.SensorsDataInterface;

/**
 * The launcher: sets going the helpers that need the running activity.
 */
public class AppActivity extends BadamBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first among the helpers, so getActivity answers this activity for everything
        // started below.
        CommonInterfaces.init(this);
        SpecialInterfaces.init(this);
        SpecialInterfaces.activityOnCreate();
        SensorsDataInterface.activityOnCreate(this);
        EditBoxHelper.init(this);
        AvatarHelper.init(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        ConnectivityHelper.getInstance().registerReceiver(this);
        BadamOrientationListener.getInstance(this).init();
        new UpdateHelper(this).check();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpecialInterfaces.activityOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SpecialInterfaces.activityOnPause();
    }

    @Override
    protected void onDestroy() {
        // Helpers are released before super.onDestroy, the reverse of onCreate, where super runs
        // first.
        ConnectivityHelper.getInstance().unregisterReceiver(this);
        BadamOrientationListener.getInstance(this).release();
        SpecialInterfaces.activityOnDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SpecialInterfaces and AvatarHelper get every result, whatever the request code.
        SpecialInterfaces.activityOnResult(requestCode, resultCode, data);
        AvatarHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the sensors interface receives permission results.
        SensorsDataInterface.activityOnPermissionResult(requestCode, permissions, grantResults);
    }
}
