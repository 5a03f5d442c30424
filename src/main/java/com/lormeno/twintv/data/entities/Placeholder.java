/*
 * Declares an empty final class with no fields or methods.
 */
package com.lormeno.twintv.data.entities;

public final class Placeholder {
}
