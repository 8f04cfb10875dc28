/*
 * Holds one fence parsed from JS and turns it into a Play services Geofence that fires on both
 * enter and exit. The long id becomes a decimal-string request id, the int radius is widened to
 * float metres, and expirationTime is used as a duration in milliseconds.
 */
package com.dorsavik.npg.Geofencing;

import com.google.android.gms.location.Geofence;

class DorsavikGeofence {
  private long id;
  private double latitude;
  private double longitude;
  private float radius;
  private long expirationTime;
  
  public DorsavikGeofence(long id, double latitude, double longitude, int radius, long expirationTime) {
    this.id = id;
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
    this.expirationTime = expirationTime;
  }
  public Geofence toGeofence() {
    return new Geofence.Builder()
      .setRequestId(String.valueOf(this.id))
      .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
      .setCircularRegion(this.latitude, this.longitude, this.radius)
      .setExpirationDuration(this.expirationTime)
      .build();
  }
}
