/*
 * Sends app usage to Google Analytics through the ActionLogger interface. The private constructor,
 * reached once through getInstance, builds the shared tracker from a tracking id kept in
 * Preferences. If a step before the tracker is created throws, tracker stays null, and the sending
 * methods then do nothing. Opened screens go out as screen views named after the page, and
 * playback starts of channels go out as events; the other callbacks send nothing.
 */
package com.lormeno.twintv.data2.handlers;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.api.ActionLogger;
import com.lormeno.twintv.data2.model.ActionEvent;

public class GoogleLoggingHandler implements ActionLogger
{
	private static GoogleLoggingHandler instance = null;
	/**
	 * These fields are static, so they are shared by the single instance. tracker stays null until
	 * newTracker succeeds, and each sending method checks it.
	 */
	private static Tracker tracker = null;
	private static GoogleAnalytics analytics = null;

	public static synchronized GoogleLoggingHandler getInstance()
	{
		if (instance == null)
		{
			instance = new GoogleLoggingHandler();
		}
		return instance;
	}

	/**
	 * Constructor.
	 */
	private GoogleLoggingHandler()
	{
		try
		{
			// The tracking id comes from Preferences and falls back to a fixed default when the
			// setting is unset.
			String trackingId = Preferences.getString("LoggingInterface.tracking_id", "UA-00000000-0");
			analytics = GoogleAnalytics.getInstance(AppHelper.getAppContext());
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			// Hits are queued locally and dispatched every 120 seconds.
			analytics.setLocalDispatchPeriod(120);
			tracker = analytics.newTracker(trackingId);
			tracker.enableExceptionReporting(true);
		}
		catch (Throwable t)
		{
			// Throwable is caught so construction never fails; an error before newTracker leaves
			// logging disabled instead of crashing the caller.
			t.printStackTrace();
		}
	}

	@Override
	public void logScreenOpen(ActionEvent source, MenuGroup page, ContentItem2 selectedContent, ContentItem2 selectedFilter)
	{
		if (tracker != null)
		{
			// Language and screen name are set on the tracker itself, so they also apply to later
			// hits until they are set again.
			tracker.setLanguage(Session.getInstance().getConfig().getLanguage());
			tracker.setScreenName(page.getName());
			ScreenViewBuilder builder = new ScreenViewBuilder();
			tracker.send(builder.build());
		}
	}

	@Override
	public void logScreenClose(ActionEvent source, MenuGroup page) {}

	@Override
	public void logPlayStart(ActionEvent action, ContentItem2 source, int position)
	{
		if (tracker != null)
		{
			// Only channels are counted; other content types produce no hit. The position is sent
			// as the event value, so position 3 sends the value 3.
			if (source instanceof Channel)
			{
				EventBuilder eb = new EventBuilder().setCategory("Playback").setAction("Watch").setLabel(source.getTitle().toString()).setValue(position);
				tracker.send(eb.build());
			}
		}
	}

	@Override
	public void logPlayStop(ActionEvent source, ContentItem2 content) {}

	@Override
	public void logAction(ActionEvent source, String action, String[] args) {}
}
