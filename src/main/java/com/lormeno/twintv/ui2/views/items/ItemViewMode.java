package com.lormeno.twintv.ui2.views.items;

/**
 * View mode for the item view.
 */
public enum ItemViewMode
{
	/**
	 * Normal item view mode.
	 */
	normal, 
	
	/**
	 * Edit item view mode.
	 */
	edit,
	
	/**
	 * Create edit item view mode.
	 */
	create_edit, 
	
	/**
	 * Create new item view mode.
	 */
	create_new
}
