// Stand-in for Google Play services' ConnectionResult, the argument of onConnectionFailed.
package com.google.android.gms.common;

public class ConnectionResult {
}
