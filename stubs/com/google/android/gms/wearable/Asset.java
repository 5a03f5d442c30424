// Stand-in for Google Play services wearable API (com.google.android.gms.wearable, 7.x), written
// from the callers in this tree (WearService.toAsset).
package com.google.android.gms.wearable;

public class Asset {
    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        return new Asset(assetData);
    }
}
