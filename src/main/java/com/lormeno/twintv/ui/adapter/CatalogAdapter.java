package com.lormeno.twintv.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.items.CatalogType;
import com.lormeno.twintv.ui.views.items.EpgEventView;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one channel between a start and an end time, one EpgEventView per event. The rows
 * come from the events handler's cursor loader, started through the activity's LoaderManager with
 * this adapter as callbacks and the channel id under "channelId" in the arguments. Times are in
 * seconds.
 */
public class CatalogAdapter extends CursorAdapter implements LoaderManager.LoaderCallbacks<Cursor> {
	private final AppContext state;
	private final Channel channel;
	private final CatalogType type;
	private final long startTime;
	private final long endTime;
	/** The selected (or current) time; the event running then is shown selected. */
	private long time;
	/** In a horizontal row each event is as wide as its duration on the time axis. */
	private final boolean horizontal;
	private ArrayList genres;
	private ArrayList otherGenres;
	private int loaderId;

	public CatalogAdapter(Context context, AppContext state, Channel channel, CatalogType type, Time start, Time end,
			Time now, boolean horizontal) {
		super(context, null, 0);
		this.state = state;
		this.channel = channel;
		this.type = type;
		this.startTime = start.toMillis(false) / 1000L;
		this.endTime = end.toMillis(false) / 1000L;
		this.time = now != null ? now.toMillis(false) / 1000L : startTime;
		this.horizontal = horizontal;
	}

	/**
	 * The genre filter of the session: events of the given genres, or, when otherGenres is set, also
	 * every event whose genre is in none of otherGenres. Both null: no filter.
	 */
	public final void setFilters(ArrayList genres, ArrayList otherGenres) {
		this.genres = genres;
		this.otherGenres = otherGenres;
	}

	public final Channel getChannel() {
		return channel;
	}

	public final Catalog getCatalog() {
		return channel;
	}

	/** Keeps the id of this adapter's loader: the channel number in a channel row. */
	public final void selectChannel(int id) {
		loaderId = id;
	}

	public final int getCurrentPosition() {
		return loaderId;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	/**
	 * The position of the event running at the time: the first event ending after it, else the
	 * last event; 0 with no events.
	 */
	public final int getPositionForTime(long time) {
		Cursor cursor = getCursor();
		if (cursor == null || cursor.getCount() == 0)
			return 0;
		for (int i = 0; i < cursor.getCount(); i++) {
			if (((Event) getItem(i)).getEnd() > time)
				return i;
		}
		return cursor.getCount() - 1;
	}

	/** Pixels from the start of the event running at the time to the time on the time axis; 0 when none runs then. */
	public final long getOffsetForTime(long time) {
		Event event = (Event) getItem(getPositionForTime(time));
		if (event == null)
			return 0;
		return event.getStart() <= time && time < event.getEnd() ? (time - event.getStart()) / 60 * DisplayUtils.getMinutesPixelSize() : 0;
	}

	/** The event of the row at the position, of this adapter's channel, or null when there is none. */
	@Override
	public Object getItem(int position) {
		Cursor c = getCursor();
		if (c == null || !c.moveToPosition(position))
			return null;
		Event event = new Event(HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("eventId"))),
				HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("title"))),
				c.getInt(c.getColumnIndexOrThrow("start")),
				c.getInt(c.getColumnIndexOrThrow("start")) + c.getInt(c.getColumnIndexOrThrow("duration")) * 60,
				c.getString(c.getColumnIndexOrThrow("genre")),
				c.getInt(c.getColumnIndexOrThrow("rating")) + 3,
				c.getInt(c.getColumnIndexOrThrow("flags")),
				HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("assetId"))),
				HttpClient2.decode(c.getBlob(c.getColumnIndexOrThrow("seriesInfo"))));
		event.setChannelId(new ContentReference(channel.getUri()).getTarget().getId());
		return event;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new EpgEventView(context, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Event event = (Event) getItem(cursor.getPosition());
		if (horizontal) {
			// Clipped to the adapter's window, e.g. an event from 19:50 to 21:00 in a window
			// starting at 20:00 is 60 minutes wide.
			long from = Math.max(event.getStart(), startTime);
			long to = Math.min(event.getEnd(), endTime);
			view.setLayoutParams(new ViewGroup.LayoutParams((int) ((to - from) / 60 * DisplayUtils.getMinutesPixelSize()),
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		view.setSelected(event.getStart() <= time && time < event.getEnd());
		((EpgEventView) view).catalogType = type;
		// A row of the guide acts on its row's context (the screen reads the channel from it;
		// EpgEventView selects the event for a restart and its options), with the event's start for a
		// detail screen it opens, as ColumnDetail's event cells do; in a list of one channel's
		// programmes each event is selected one level below, in the channel's events, so its
		// actions (restart...) act on the event; a detail screen's row acts in its channel (the
		// state's catalog), where each event is selected.
		AppContext eventState = new AppContext(state, true);
		if (!horizontal || state.getCatalog() == channel) {
			List events = channel.loadItems();
			if (!horizontal)
				eventState = new AppContext(state.getScreen(), channel, state);
			for (int i = 0; i < events.size(); i++)
				if (((Event) events.get(i)).getId().equals(event.getId()))
					eventState.setPosition(i);
		}
		eventState.getProperties().put("DETAIL_CURRENT_TIME", event.getStart());
		((EpgEventView) view).bind(eventState, event);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// the loader takes events starting strictly after its from time: one before the window's
		// start keeps the event that starts with the window
		return HandlerRegistry.getInstance().getContentHandlers(new ContentReference("zw:events"))[0]
				.getCursorLoader(args.getString("channelId"), startTime - 1, endTime, genres, otherGenres);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		swapCursor(null);
	}
}
