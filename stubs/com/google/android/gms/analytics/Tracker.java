/*
 * Stand-in for the Google Analytics SDK tracker type GameApplication declares (nothing calls
 * it); the SDK is retired and not in the registry.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
