/*
 * Stand-in for the mode enum of the tree's fork of sephiroth74's horizontal list view (not served
 * by any Maven repository): whether a list aligns an item with its left edge after a user scroll.
 */
package it.sephiroth.android.library.widget;

public enum SnapMode {
    /** The list stays where the scroll left it. */
    NONE,
    /** The item mostly shown at the left edge is scrolled to it. */
    ITEM
}
