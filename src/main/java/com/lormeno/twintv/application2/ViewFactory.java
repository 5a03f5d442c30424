package com.lormeno.twintv.application2;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.ContentItem2;

import java.util.Map;

/**
 * Represents a ViewFactory that can create a view for the specified parameters.
 */
public interface ViewFactory {

    /**
     * Creates the view for the given item and level.
     * 
     * @return created view
     */
    View createView(View view, AppContext screen, ContentItem2 contentItem, ItemLevel level, Map rowItemMap, ViewGroup parent);

}
