/*
 * Empty serializable type; Action passes its instances to a licensing handler's entitlement check.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;

public final class EntitledItem implements Serializable {
}
