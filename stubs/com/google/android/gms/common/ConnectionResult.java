// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): why a
// connection failed; connecting never fails in this stand-in, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {
}
