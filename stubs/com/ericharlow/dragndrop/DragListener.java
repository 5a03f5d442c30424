/*
 * Stand-in for DragListener of Eric Harlow's drag-and-drop ListView sample (not served by any Maven
 * repository): told when DragNDropListView starts, moves and stops dragging a row.
 */
package com.ericharlow.dragndrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {

    void onStartDrag(View itemView);

    void onDrag(int x, int y, ListView listView);

    void onStopDrag(View itemView);
}
