// Stand-in for Google Play services (com.google.android.gms.common, 7.x API), written from the
// callers in this tree: WearService only names the type in onConnectionFailed.
package com.google.android.gms.common;

public class ConnectionResult {
}
