package com.google.android.gms.wearable;

import java.util.Map;

/**
 * The watch's side of the stand-in data layer, for tests: the messages a watch sends the phone,
 * and the data items the phone put for it to read.
 */
public final class Watch {

    private Watch() {
    }

    public static MessageEvent message(final String path, final String data) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data == null ? null : data.getBytes();
            }
        };
    }

    /** The values of the item last put under path, or null when there is none. */
    public static Map<String, Object> dataItem(String path) {
        Map<String, Object> found = null;
        for (PutDataRequest request : Wearable.DataApi.dataItems) {
            if (request.path.equals(path)) {
                found = request.dataMap.values;
            }
        }
        return found;
    }
}
