/*
 * Sets up process-wide services when the app starts. attachBaseContext installs MultiDex first, so
 * classes outside the primary dex can load. onCreate then initializes CommonUtils and Bugly crash
 * reporting, starts AppsFlyer with a dev key read from manifest meta-data, and starts the sensors
 * analytics wrapper. Last, it applies a StrictMode VM policy on newer Android versions.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tencent.bugly.crashreport.CrashReport;

import lib.badambiz.appsflyer.AppsFlyerHelper;

import org.cocos2dx.lib.CommonUtils;
import org.cocos2dx.lua.sensors.SensorsDataInterface;

public class GameApplication extends Application
{
	public final static String TAG = "GameApplication";
	public static String channel;

	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	/** A fast way to enter the global Analytics object. */
	public static GoogleAnalytics analytics()
	{
		return analytics;
	}

	/** A fast way to enter the global Tracker object. */
	public static Tracker tracker()
	{
		return tracker;
	}

	@Override
    public void onCreate() {
        super.onCreate();
		CommonUtils.init(this);
		CrashReport.initCrashReport(getApplicationContext());

		// Falls back to an empty key when the package lookup fails or the manifest has no such
		// string entry.
		String devKey = getMetaDataString("APPS_FLYER_DEV_KEY", "");

		AppsFlyerHelper.getInstance().applicationOnCreate(this, devKey);
		SensorsDataInterface.applicationOnCreate(this);

		adaptToAndroidVersions();
    }

    private void adaptToAndroidVersions ()
	{
		// Only taken on API 18 (JELLY_BEAN_MR2) and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

			// Replaces the current VM policy with a fresh one built before any detection is added
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}

    }

	/**
	 * Reads a string from the application's manifest meta-data. Returns defaultValue when the
	 * package can't be found or the key is absent.
	 */
	private String getMetaDataString (String key, String defaultValue)
	{
		final String packageName = getPackageName();
		ApplicationInfo appInfo = null;

		try {
			appInfo = getPackageManager().getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException unused) {
			return defaultValue;
		}

		final String value = appInfo.metaData.getString(key);

		if (value != null) {
			defaultValue = value;
		}

		return defaultValue;
	}

	/**
	 * Like getMetaDataString but for ints. A stored 0 can't be told from a missing key, since both
	 * read as 0, so either case yields defaultValue; any exception also yields it.
	 */
	private int getMetaDataInt(String key, int defaultValue)
	{
		final String packageName = getPackageName();
		int value = defaultValue;

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);

			value = appInfo.metaData.getInt(key);

			if(value == 0){
				value = defaultValue;
			}

		} catch (Exception exp) {

		}

		return value;
	}
	
	@Override
    protected void attachBaseContext(Context base)
	{
        super.attachBaseContext(base);

        // Runs before onCreate, so the secondary dex files are installed before onCreate touches
        // any SDK classes.
        MultiDex.install(this);
    }
}
