package com.lormeno.twintv.data2.licensing;

/**
 * The answer of a licence check: allowed, not licensed, or licensed but not at this location.
 */
public enum EntitlementResult {
    ok,
    noLicense,
    geoBlocked
}
