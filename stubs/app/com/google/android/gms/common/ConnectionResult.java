/* Stand-in for Google Play services (a sign-in service, not rebuilt): why a connection failed. */
package com.google.android.gms.common;

public class ConnectionResult {
}
