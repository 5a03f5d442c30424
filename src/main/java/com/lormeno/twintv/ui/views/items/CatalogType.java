package com.lormeno.twintv.ui.views.items;

/**
 * What a row of events is shown for: the events of a channel, the start-over navigator list, or
 * the navigator's header entry.
 */
public enum CatalogType
{
	CHANNEL,

	navigator,

	navigatorHeader
}
