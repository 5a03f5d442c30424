/*
 * Stand-in for DropListener of Eric Harlow's drag-and-drop ListView sample (not served by any Maven
 * repository): told that the row at position from was dropped at position to.
 */
package com.ericharlow.dragndrop;

public interface DropListener {

    void onDrop(int from, int to);
}
