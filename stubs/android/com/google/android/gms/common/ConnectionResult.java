/*
 * Stand-in for Google Play services (not to be had here): the result handed to
 * GoogleApiClient.OnConnectionFailedListener. This stand-in never fails to connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
