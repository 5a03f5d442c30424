package com.lormeno.twintv.application2;

/**
 * Represents the level of item
 *
 */
public enum ItemLevel {
	/**
	 * Passed to ViewFactory.createView together with the item being shown.
	 */
	LEVEL1CATALOG,
	LEVEL2CATALOG,
	LEVEL2HEADER,
	LEVEL2ITEM,
	LEVEL2SEARCHITEM,
	LEVEL3ITEM;
}
