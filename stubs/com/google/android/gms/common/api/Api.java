// Stand-in for Google Play services (com.google.android.gms.common.api, 7.x API), written from the
// callers in this tree: the type of Wearable.API passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
