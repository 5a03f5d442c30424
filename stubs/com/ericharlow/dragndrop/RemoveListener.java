/*
 * Stand-in for RemoveListener of Eric Harlow's drag-and-drop ListView sample (not served by any
 * Maven repository): told that the row at position which was dragged off the list.
 */
package com.ericharlow.dragndrop;

public interface RemoveListener {

    void onRemove(int which);
}
