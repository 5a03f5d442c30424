/*
 * One item of an IM response; callers read its attributes by key.
 */
package com.lormeno.twintv.data2.handlers;

import java.util.Map;
import java.util.Properties;

final class ImProperties {
    String name;
    Properties attributes;
    Map extras;
}
