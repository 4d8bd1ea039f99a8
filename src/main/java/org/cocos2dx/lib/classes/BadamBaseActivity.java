/*
 * Cocos2dx activity base that forwards each configuration change to
 * CommonInterfaces.handleOrientationChange after the engine handles it, and lets the window extend
 * into the display cutout once created.
 */
package org.cocos2dx.lib.classes;

import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.common.CommonInterfaces;

public class BadamBaseActivity extends Cocos2dxActivity {

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		CommonInterfaces.handleOrientationChange(config);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotchHelper.setNotchSupport(this);
	}
}
