/*
 * Stand-in for Play services' ConnectionResult (status codes, real values); the Play services
 * library is closed source and not in the registry.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
