package com.lormeno.twintv.data2.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers named for each content reference by a setting such as MediaInterface: entries
 * "<uri prefix>=<handler>[,<handler>]" separated by ';'. The first entry whose prefix the uri
 * starts with wins; an empty prefix matches every uri. Names are split on ',' without trimming,
 * as for the other handler settings.
 */
public class InterfaceHandle {

    private final List<String[]> entries = new ArrayList<String[]>();

    public InterfaceHandle(String configValue) {
        if (configValue != null) {
            for (String entry : configValue.split(";")) {
                int eq = entry.lastIndexOf('=');
                if (eq >= 0) {
                    entries.add(new String[] { entry.substring(0, eq), entry.substring(eq + 1) });
                }
            }
        }
    }

    /** The handler names for the uri; empty when no entry matches. No uri matches only an empty prefix. */
    public String[] getHandlerNames(String uri) {
        for (String[] entry : entries) {
            if ((uri != null ? uri : "").startsWith(entry[0])) {
                return entry[1].split(",");
            }
        }
        return new String[0];
    }
}
