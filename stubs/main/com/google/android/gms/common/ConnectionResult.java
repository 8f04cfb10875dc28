/*
 * Stand-in for Google Play services (com.google.android.gms), which works only by binding to the
 * Play services app of a device: see location.LocationServices. Why a connection failed.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
