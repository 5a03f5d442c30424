/*
 * Serves as the shared base for the app's screens, tying each screen's lifecycle to app-wide
 * helpers, receivers, dialogs and logging, while subclasses supply getCurrentScreen and
 * refreshContent. onCreate registers a close receiver, sets up helpers, locale, display metrics
 * and styling, and listens for content-change notifications. onResume refreshes content, the back
 * button, feature buttons, menus and priority dialogs, and onPause and onDestroy undo these steps.
 * Static state shared by every screen holds pending actions and lists passed between screens by
 * id, the last and screen-open triggers used for screen logging, and a back-press flag. Back
 * handling chooses between an exit warning, reopening the start screen and the framework's back.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.twintv.application2.NewHomeScreen;
import com.lormeno.twintv.application2.RemoteScreen;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.CategoryFilter;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.dialogs.SearchDialog;
import com.lormeno.twintv.ui.dialogs.SpeechDialog;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.PersistentMenu;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;
import com.lormeno.twintv.ui2.dialogs.ContentFilterPopup;
import com.lormeno.twintv.ui2.dialogs.SelectionListener;
import com.lormeno.twintv.ui2.dialogs.ServiceListPopup;
import com.lormeno.twintv.ui2.views.items.DetailedCatalogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.hockeyapp.android.CrashManager;

/**
 * Implements View.OnClickListener so title-bar buttons can route to onClick by view id, and
 * NotificationListener so onCreate can register it for content-change notifications.
 */
public abstract class TwinTVBaseActivity extends FragmentActivity implements View.OnClickListener, NotificationListener
{
	/**
	 * Event behind the current action; setTrigger also passes it to Player, and logScreenClose
	 * reads it as the close cause before setScreenOpenTrigger clears it.
	 */
	public static ActionEvent lastTrigger;
	/**
	 * Trigger recorded for the screen that opens next; getScreenOpenTrigger fills it with an
	 * APPLICATION_OPENED system event when it is null.
	 */
	private static ActionEvent screenOpenTrigger;

	/**
	 * Action and MIME types used to build the intent filters in onCreate and the broadcasts in
	 * sendOpenBroadcast and sendDestroyedBroadcast; a receiver matches only when both the action
	 * and the type agree.
	 */
	private static String clearAction="clear";
	static String openActionType="content://whatever_you_like";
	private static String closeActionType="content://activityDestroyed";
	
	/**
	 * Static and shared by all activities: set by a back press here, consumed by the next
	 * refreshBackButton call in whichever activity resumes.
	 */
	private static boolean backPressed = false;
	
	
	/**
	 * Subclasses return the context shown on this screen; it may be null, and most callers here
	 * check for that before using it.
	 */
	public abstract AppContext getCurrentScreen();
	/**
	 * Called on every full onResume, after the framework resume and the stylesheet is reapplied,
	 * and before the back button and feature buttons are refreshed.
	 */
	protected abstract void refreshContent();
	
	/**
	 * Bound to the looper of the thread that constructs the activity; it posts delayedTask five
	 * seconds after each resume, and onPause removes it again.
	 */
	protected Handler handler=new Handler();

	
	// Orientation at the last resume, used to detect screen rotation
	static int savedOrientation=-1;
	
	/**
	 * Starts true and only becomes false once a full onResume runs, so refreshBackButton does
	 * nothing before then.
	 */
	Boolean paused=true;
	/**
	 * Receives the clear broadcasts of both types; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	ActivityCloseReceiver notificationReceiver;

	
	/**
	 * Created by initServiceList only when the screen shows a service list; the lifecycle and
	 * click methods skip it while it is null.
	 */
	protected ServiceListPopup serviceListView;
	protected SearchDialog searchDialog;
	protected SpeechDialog speechDialog;
	/**
	 * Built on resume or on a configuration change once MenuDialog is initialised, then reused by
	 * showMenu; onDestroy sets it to null.
	 */
	protected MenuDialog infoDialog=null;
	/**
	 * Dismissed and cleared by onNetworkChanged once the network reports a connected state.
	 */
	protected DialogWrapper pendingDialog;
	
	/**
	 * Checked by showExitWarning; when it is false, back on the start screen shows nothing and the
	 * activity stays open.
	 */
	private boolean exitWarningEnabled = true;
	/**
	 * Read from the options.menu_visible preference in onCreate; when true, the persistent menu
	 * list replaces the menu button and showMenu opens no dialog.
	 */
	private boolean menuVisible = false;
	
	

	/**
	 * 
	 * Pending actions shared between activities.
	 * 
	 * calling activities store possible pending actions and register an id for the action.
	 * 
	 * a new activity gets that id, retrieves the specified action, removes it from the list of pending actions.
	 *
	 */
	private static int actionCounter=0;
	/**
	 * Keyed by ids from nextActionId; takePendingAction removes the entry it reads, so each stored
	 * context can be taken only once.
	 */
	private static SparseArray pendingActions=new SparseArray();
	private static SparseArray pendingLists=new SparseArray();
	
	/**
	 * Synchronized so concurrent callers get distinct ids. When the counter has reached
	 * Integer.MAX_VALUE it resets to 0 before returning, so MAX_VALUE itself is never handed out
	 * and ids start again at 0, 1, and so on.
	 */
	public static synchronized int nextActionId() {
		if(actionCounter==Integer.MAX_VALUE) {
			actionCounter=0;
		}
		return actionCounter++;
	}
	
	/**
	 * Stores op under id and replaces any entry already there; takePendingAction later looks it up
	 * through the actionCtr int extra of an intent.
	 */
	public static void putPendingAction(int id, AppContext op) {
		pendingActions.put(id, op);
	}
	
	/**
	 * Reads the actionCtr int extra (Bundle.getInt gives 0 when it is absent), removes that entry
	 * and returns it, or returnIfNone when nothing was stored. For example, putPendingAction(7,
	 * ctx) followed by an intent with actionCtr=7 yields ctx once; a second call with the same
	 * intent yields returnIfNone.
	 */
	public static AppContext takePendingAction(Intent intent, AppContext returnIfNone) {
		int actionCtr = intent.getExtras().getInt("actionCtr");
		AppContext result=(AppContext) pendingActions.get(actionCtr);
		pendingActions.remove(actionCtr);
		return result!=null?result:returnIfNone;
	}
	
	public static void putPendingList(int id, List list) {
		pendingLists.put(id, list);
	}
	/**
	 * Follows the same take-once pattern as takePendingAction, but keyed directly by id.
	 */
	public static List takePendingList(int id, List returnIfNone) {
		List result=(List) pendingLists.get(id);
		pendingLists.remove(id);
		return result!=null?result:returnIfNone;
	}
	
	/**
	 * Lets a subclass suppress the exit dialog that back opens on the start screen.
	 */
	public final void setExitWarningEnabled(boolean enabled){
		exitWarningEnabled = enabled;
	}

	
	 protected BroadcastReceiver connectivityReceiver;
	 
	 /**
	  * Keeps one receiver per activity, created on the first call. It is registered on each full
	  * resume, and onPause unregisters it, ignoring the IllegalArgumentException thrown when it
	  * was not registered.
	  */
	 void registerConnectivityReceiver() {
	
		  // Checking Network Status
		 IntentFilter filter1 = new IntentFilter();
		 filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		 if(connectivityReceiver == null ) connectivityReceiver = new ConnectivityReceiver(this);
		 this.registerReceiver(connectivityReceiver,filter1);
		  
	}
	

	 
	 /**
	  * Uses the error's own payload, or else the configured text for the name of its error code,
	  * and shows it through ErrorDialogRunnable2 via runOnUiThread on the activity AppHelper
	  * returns, so callers may be on any thread.
	  */
	 public static void postResultToUi(HandlerException error) {
		 Payload payload = error.getErrorText();
		 // A code that the configuration lists no message for shows the one of its error code (undefined).
		 if (payload == null) payload = Session.getInstance().getConfig().getError(error.getErrorCode().name());
		 AppHelper.getActivity().runOnUiThread(new ErrorDialogRunnable2(payload));
	 }
	 
	////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	
	/**
	 * Returns true only when the menu item opened a menu. While menuVisible is true the item is
	 * ignored and false is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean pressed = false;
	    // Handle item selection
	    switch (item.getItemId())
	    {
	    case R.id.menu:
	    	if(menuVisible == false)
	    		pressed = showMenu();
	        break;
	        
	    }
	    
	    return pressed;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key is consumed when the persistent menu is visible or showMenu
		// handled it; otherwise it falls through to the framework.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			boolean handled;
			if(menuVisible)
				handled = true;
			else
				handled = this.showMenu(); 
			
			if(handled)
				return true;
		}
			
		return super.onKeyUp(keyCode, event);
	}
	
	

	/**
	 * Returns true when a menu was shown or the persistent menu is in use. It returns false when
	 * neither dialog path applies, for example when MenuDialog is initialised but infoDialog is
	 * missing or not loaded yet, or when there is no current screen.
	 */
	public boolean showMenu() {
		boolean result = true;
		if(menuVisible == false){
			// Once MenuDialog is initialised, the prepared infoDialog is reused; before that, each
			// call builds and shows a new MenuDialog.
			if (MenuDialog.initialized && infoDialog!=null && infoDialog.isLoaded() && getCurrentScreen()!=null) {
				infoDialog.show();
			}
			else if (!MenuDialog.initialized && getCurrentScreen()!=null) {
				(new MenuDialog(this, getCurrentScreen())).show();
			}
			else {
				result = false;
			}
		}
		
		return result;
	}
	
	

	@Override
	protected void onNewIntent(Intent intent) {
		new StringBuilder("onNewIntent[").append(this).append("]:").append(getClass()).append("; ");
		super.onNewIntent(intent);

	}
	
	/**
	 * Order matters: the close receiver is registered first, helpers and locale are set up, the
	 * no-title feature is requested before super.onCreate because window features must precede
	 * content creation, and the notification listener and styling follow the framework create.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		new StringBuilder("onCreate[").append(this).append("]:").append(getClass()).append("; ");

		notificationReceiver = new ActivityCloseReceiver(this);
		// The same receiver is registered twice, once for each broadcast type, so both the open
		// and the destroyed broadcast reach it.
		registerReceiver(notificationReceiver,IntentFilter.create(clearAction, openActionType));
		registerReceiver(notificationReceiver,IntentFilter.create(clearAction, closeActionType));
		
		AppHelper.setAppContext(this.getApplicationContext());
		AppHelper.initialize(this);
		RtlHelper.initLocale();

		// Hide the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

      	// Remember the first orientation and pass the display metrics and configuration on
      	if (savedOrientation == -1)
      		savedOrientation = this.getResources().getConfiguration().orientation;
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        Configuration config = this.getResources().getConfiguration();
        DisplayUtils.setMetrics(metrics);
        DisplayUtils.setConfiguration(config);
   
        // The preference is stored as a string; any value other than a case-insensitive "true"
        // leaves the persistent menu off.
        menuVisible = Boolean.parseBoolean(Preferences.getString("options.menu_visible", "false"));
        NotificationCenter.getInstance();
        //
		super.onCreate(savedInstanceState);
		
		// Paired with removeListener in onDestroy; onNotification in this class returns false
		// without acting.
		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED,this);

		
		// Reapplies a stylesheet set through loadStylesheet; it does nothing while screenTitle is
		// null.
		applyScreenStyle();
	    HandlerRegistry.getInstance().getSpeechSearchHandlers();
		
	}
	
	//Method to set the activity title which is converted to the layout style.
	private String screenTitle;
	/**
	 * Stores the title so that applyScreenStyle can reapply the same stylesheet on later resumes
	 * of this instance.
	 */
	protected final void loadStylesheet(String title)
	{
		
		screenTitle=title;
		IxletecStyler.initStyleSheet(this,screenTitle);
	}
	private void applyScreenStyle()
	{
		if(screenTitle!=null)
			IxletecStyler.initStyleSheet(this, screenTitle);
	}
		
	
	/**
	 * Returns false unconditionally.
	 */
	public static boolean isTabletLayout() {
		return false;
	}
	
	
	/**
	 * Places the service-list block after the back button when the back button is visible, and
	 * against the parent's start edge otherwise; EpgOverview and layouts without page_servicelist
	 * are skipped. It requires page_servicelist to sit two levels inside a RelativeLayout that is
	 * a child of page_titlebar.
	 */
	void updateBackLayout() {
		if(this instanceof EpgOverview)
			return;
		if(findViewById(R.id.page_servicelist)==null)
			return;
		View back = (View)findViewById(R.id.page_back);
		RelativeLayout.LayoutParams params;
		RelativeLayout parent2 = (RelativeLayout)findViewById(R.id.page_servicelist).getParent().getParent();
		RelativeLayout titleBar= (RelativeLayout)findViewById(R.id.page_titlebar);
		
		params = (RelativeLayout.LayoutParams)parent2.getLayoutParams();
		
		if(back!=null && back.getVisibility()==View.VISIBLE) {
			// Passing 0 to addRule removes the start-alignment rule that the other branch sets.
			params.addRule(RtlHelper.toEndOfRule(),R.id.page_back);
			params.addRule(RtlHelper.alignParentStartRule(), 0);
		} else {
			params.addRule(RtlHelper.alignParentStartRule());
		};
		titleBar.updateViewLayout(parent2, params);
	}

	/**
	 * Shows or hides each title-bar feature button by entitlement and starts the one-time search
	 * popup tasks. The filter button is updated only when the screen configuration enables
	 * filtering and a session exists.
	 */
	protected void updateFeatureButtons() {
		
		// update the feature buttons.
		if(HandlerRegistry.getInstance().getSpeechSearchHandlers().length>0)
			updateViewForFeature(R.id.page_speech, Feature.fSearch);
		updateViewForFeature(R.id.page_search, Feature.fSearch);
		// The search popups belong to screens with the search buttons; each is created once.
		if(searchDialog==null && findViewById(R.id.page_search)!=null)
			new SearchPopupCheckTask(this).execute(new Object[0]);
		if(speechDialog==null && findViewById(R.id.page_speech)!=null)
			new SearchPopupVodCheckTask(this).execute(new Object[0]);
		updateViewForFeature(R.id.page_remote, Feature.fRemoteControl);
		// Each link of the chain is checked for null, so screens without a menu group or screen
		// configuration skip the filter button and leave it as the layout set it.
		if(getCurrentScreen()!=null && getCurrentScreen().getMenuGroup()!=null && getCurrentScreen().getMenuGroup().getScreenConfiguration()!=null && getCurrentScreen().getMenuGroup().getScreenConfiguration().isFilteringEnabled()) {
			if(HandlerRegistry.getInstance().getSession()!=null)
				updateViewForFeature(R.id.page_filtering, Feature.fFiltering);
		}
	}
	
	/**
	 * Asks the first licensing handler. Only EntitlementResult.ok shows the view; any other result
	 * hides it with GONE so it takes no space. A view missing from the layout is ignored.
	 */
	private void updateViewForFeature(int viewId, Feature feature) {
		View view = findViewById(viewId);
		new StringBuilder("TwinTVBaseActivity.updateViewForFeature: ").append(view).append(" feature: ").append(feature.name());
		if(view!=null) {
			Entitlements license = HandlerRegistry.getInstance().getLicensingHandlers()[0];
			new StringBuilder("TwinTVBaseActivity.updateViewForFeature: ").append(feature.name()).append(", license: ").append(license.isEntitled(feature).name());
			if(license.isEntitled(feature)==EntitlementResult.ok)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		    // After the idle timeout the app restarts from Splash; only the framework resume runs, no screen-open
		    // logging, receivers or delayed task.
		    if (AppHelper.isIdleTimeoutExpired()) {
		        AppHelper.restartApp();
		        super.onResume();
		        return;
		    }
		    // On a full resume, helpers are set up for this activity before super.onResume, and
		    // paused is cleared only after refreshContent, so refreshBackButton sees the current
		    // content.
		    AppHelper.initialize(this);
		    AppHelper.resume();
			new StringBuilder("onResume[").append(this).append("]:").append(getClass()).append("; ; bg=").append(AppHelper.isAppInBackground((Context) this));
			super.onResume();
			applyScreenStyle();
			
			registerConnectivityReceiver();
			refreshContent();
			 paused=false;
			 // force update screen
			refreshBackButton();
			 // delayedTask runs once, five seconds after this resume, unless onPause removes it
			 // first.
			 handler.postDelayed(delayedTask, 5000);
		
		
			    // A screen open is logged only when the orientation is unchanged since the last
			    // resume, so a rotation is not counted as a new open; MenuMore is logged even
			    // without a current screen.
			    if( (getCurrentScreen() != null || this instanceof MenuMore)&& savedOrientation == this.getResources().getConfiguration().orientation) 
			   	{
			    		ScreenOpenLogTask s = new ScreenOpenLogTask(this);
			    		s.execute();
			    }
			   	// Updated after the comparison, so the next resume compares against this
			   	// orientation.
			   	savedOrientation = this.getResources().getConfiguration().orientation;
			   	if(serviceListView!=null)
			   		serviceListView.updateActiveServiceList();
			   	updateFeatureButtons();
			   	updatePersistentMenu();
			   	updateBackLayout();
			   	// Creates infoDialog once MenuDialog is initialised; an existing dialog is kept.
			   	if(MenuDialog.initialized && getCurrentScreen()!=null && infoDialog==null)
			   		infoDialog = new MenuDialog(this,getCurrentScreen());
			   	// Priority dialogs are shown again on every resume. Entries whose window is gone,
			   	// or whose show throws, are removed from the shared list through the iterator,
			   	// which avoids a ConcurrentModificationException.
			   	List<Dialog> dialogs=AppHelper.getPriorityDialogs();
			   	for (Iterator<Dialog> ite = dialogs.iterator(); ite.hasNext();) {
			   		Dialog dialog = ite.next();
			   		if (dialog.getWindow()==null) {
			   			ite.remove();
			   		} else {
				   		if(!dialog.isShowing()) {
				   			try {
				   				dialog.show();
				   			} catch (Exception e) {
				   				ite.remove();
				   			}
				   		}
			   		}
			   	}

                // Register with HockeyApp when an app id is configured.
                if (Preferences.getString("hockeyapp.appid", "").length() > 0) {

                    // QA environments register with a listener.
                    if (AppHelper.getAppVersionName().endsWith("qa"))
                        CrashManager.register(this, Preferences.getString("hockeyapp.appid", ""), new HockeyAppListener(this));
                    else
                        CrashManager.register(this, Preferences.getString("hockeyapp.appid", ""));
                }
	}
	

	
	
	
	/**
	 * Holds this activity through RootViewUpdateRunnable; it is posted on resume, removed on pause
	 * and set to null in onDestroy.
	 */
	Runnable delayedTask = new RootViewUpdateRunnable(this);
	
	@Override public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Does nothing until a full resume has run. Right after a back press, the first call only
	 * clears the shared flag and leaves the button unchanged. On a root screen the button is
	 * hidden with INVISIBLE, which keeps its space, and its listener is removed; otherwise it
	 * shows the localized back text with a BackClickListener2, and the service-list layout is
	 * adjusted to match.
	 */
	public void refreshBackButton() {
		if(paused) return;
	
		if (backPressed) {
			backPressed = false;
			return;
		}
			
		TextView backButton=(TextView)findViewById(R.id.page_back);
		
		if (backButton==null) {return;}
		
	
		boolean hideBack = getCurrentScreen()!=null && getCurrentScreen().isRoot();

		
		if (hideBack) {
			backButton.setVisibility(View.INVISIBLE);
			backButton.setOnClickListener(null);
		} else {
			backButton.setVisibility(View.VISIBLE);
			backButton.setText(Application.getString(TextKey.genBack));
			backButton.setOnClickListener(new BackClickListener2(this));
		}
		updateBackLayout();
	}
	
	/**
	 * With the persistent menu on, the menu button is hidden and the list is shown, selecting the
	 * root screen's menu group id or the MenuMore key. With it off, only the list is hidden and
	 * the button is left as laid out.
	 */
	private void updatePersistentMenu() {
		if(menuVisible) {
			ImageButton view = (ImageButton)findViewById(R.id.page_menu);
			if(view!=null)
				view.setVisibility(View.GONE);
			PersistentMenu menu = (PersistentMenu)findViewById(R.id.menu_list);
			if(menu!=null) {
				menu.setVisibility(View.VISIBLE);
				if(getCurrentScreen() != null && getCurrentScreen().isRoot()) {
					menu.setSelectedKey(getCurrentScreen().getMenuGroup().getId());
				} else if (this instanceof MenuMore) {
					menu.setSelectedKey("MenuMore");
				}
			}
		} else {
			PersistentMenu menu = (PersistentMenu)findViewById(R.id.menu_list);
			if(menu!=null) {
				menu.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Updates the menu only when the persistent menu is on, and then expects menu_list to be
	 * present in the layout.
	 */
	protected final void refreshPersistentMenu() {
		if(menuVisible) {
			PersistentMenu menu = (PersistentMenu)findViewById(R.id.menu_list);
			menu.update();
		}
	}
	
	/**
	 * Undoes onResume: it records the last activity time, marks the activity paused so
	 * refreshBackButton stops acting, removes delayedTask and unregisters the connectivity
	 * receiver.
	 */
	@Override
	protected void onPause() {
		new StringBuilder("onPause[").append(this).append("]:").append(getClass()).append("; ; bg=").append(AppHelper.isAppInBackground((Context) this));
		AppHelper.updateLastActivityTime();
		AppHelper.suspend();
		paused=true;
		handler.removeCallbacks(delayedTask);
		super.onPause();
		 try {
		        unregisterReceiver(this.connectivityReceiver);
		    } catch (IllegalArgumentException e) {
		        // ignore
		    }
		DetailedCatalogView.releaseResources();
		 
		 // Uses the same orientation and screen condition as the open logging in onResume, and
		 // logs the close only once IViewHandler reports that it is created.
		 if((getCurrentScreen() != null || this instanceof MenuMore)&& savedOrientation == this.getResources().getConfiguration().orientation) {
		 	   if(IViewHandler.isCreated())
		 		   logScreenClose();
		 }
		 
	}
	
	/**
	 * With no trigger set, the close is logged as APPLICATION_CLOSED and the next open gets
	 * APPLICATION_OPENED; otherwise the last trigger becomes the next screen's open trigger.
	 * Passing true to setScreenOpenTrigger then clears lastTrigger. The first logging handler
	 * receives the close.
	 */
	void logScreenClose() {
		ActionEvent tmpTrigger;
		if(lastTrigger==null) {
			setTrigger(new ActionEvent(EventCategory.system,"APPLICATION_CLOSED"));
			tmpTrigger = new ActionEvent(EventCategory.system,"APPLICATION_OPENED");
			
		} else {
			tmpTrigger = lastTrigger;
		}
		
		if(getCurrentScreen()!=null){
			HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenClose(lastTrigger, getCurrentScreen().getMenuGroup());
		}
		setScreenOpenTrigger(tmpTrigger,true);
		
	}
	
	
	@Override
	protected void onStop() {
		new StringBuilder("onStop[").append(this).append("]:").append(getClass()).append("; ");
		super.onStop();
	}
	
	
	@Override
	protected void onStart() {
		new StringBuilder("onStart[").append(this).append("]:").append(getClass()).append("; ");
		super.onStart();
	}
	
	/**
	 * Sends the clear action with the open type, which the ActivityCloseReceiver of every screen
	 * registered in onCreate matches.
	 */
	public static void sendOpenBroadcast(Context context) { 
		Intent i=new Intent(clearAction);
		i.setType(openActionType);
		context.sendBroadcast(i);
	}
	
	/**
	 * Sent at the end of onDestroy, with the destroyed type.
	 */
	public static void sendDestroyedBroadcast(Context context) { 
		Intent i=new Intent(clearAction);
		i.setType(closeActionType);
		context.sendBroadcast(i);
	}
	/**
	 * Dismisses the shared dialogs, clears the normal dialog list, releases the view tree and
	 * popups and nulls the fields that hold them. super.onDestroy runs before the clear and
	 * destroyed broadcasts go out.
	 */
	@Override
	protected void onDestroy() { 
		new StringBuilder("onDestroy[").append(this).append("]:").append(getClass()).append("; ");

		for (Dialog d:(List<Dialog>) AppHelper.getDialogs()) {
			if (d!=null && d.isShowing()) {
				d.dismiss();
			}
		}
		// Priority dialogs stay in the shared list unless their window is gone or dismiss throws,
		// so the next activity's onResume can show them again.
		for (Iterator<Dialog> ite = AppHelper.getPriorityDialogs().iterator(); ite.hasNext();) {
			Dialog d=ite.next();
			if (d.getWindow()==null) {
				ite.remove();
			} else {
				if (d.isShowing()) {
					try {
						d.dismiss();
					} catch (Exception e) {
						ite.remove();
					}
				}
			}
		}
		AppHelper.getDialogs().clear();
		// Expects the content frame to have a child; clearViewTree receives the root of this
		// screen's layout.
		View v =  ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		AppHelper.clearViewTree(v);
		unregisterReceiver(notificationReceiver);
		notificationReceiver=null;
		delayedTask=null;
		infoDialog=null;
		if(searchDialog!=null)
			searchDialog.destroy();
		if(speechDialog!=null)
			speechDialog.destroy();
		if(serviceListView!=null)
			serviceListView.clearReferences();
		searchDialog=null;
		speechDialog=null;
		serviceListView=null;
		// set back button handler to null
		TextView tv = (TextView)findViewById(R.id.page_back);
		if(tv!=null) {
			tv.setOnClickListener(null);
		}
        super.onDestroy();
        AbstractSettingsActivity.sendClearBroadcast(this);
        TwinTVBaseActivity.sendDestroyedBroadcast(this);
        
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED,this);
	}
	
	/**
	 * Refreshes the active service list before the framework restart; the following onResume
	 * refreshes it again.
	 */
	@Override
	protected void onRestart() { 
		new StringBuilder("onRestart:").append(getClass());
		if(serviceListView!=null)
			serviceListView.updateActiveServiceList();
		super.onRestart();
	}

	@Override
	public void onLowMemory() { 
		System.gc();
		System.gc();
		System.gc();
		Toast.makeText(this,"onLowMemory",Toast.LENGTH_LONG).show();
		super.onLowMemory();
	}
	
	/**
	 * On the start menu group and catalog of the root pager, back asks before exiting. On any
	 * other root screen the menu state is reset and this activity finishes, onto the home screen
	 * open below it or, where none is open, the start screen opened anew. Below the root, the
	 * framework handles back with any exception swallowed, then the closing animation runs.
	 */
	@Override
	public void onBackPressed() {
		// Records the back key as the trigger and sets the shared flag, so the next
		// refreshBackButton in the activity that resumes skips one update.
		setTrigger(new ActionEvent(EventCategory.key,"KEYCODE_BACK"));
		new StringBuilder("onBackPressed:").append(getClass());
		backPressed = true;
		{
			// The player lies over the screen that started it, even when its item's context is a root
			if(getCurrentScreen()!=null && getCurrentScreen().isRoot() && !(this instanceof Player)) {
				new StringBuilder("onBackPressed(last):").append(getClass());
				Application application=Session.getInstance().getConfig();
				MenuGroup group1=getCurrentScreen().getMenuGroup();
				Catalog catalog=getCurrentScreen().getCatalog();
				// Compares references: only the exact configured start group and catalog objects
				// count as the start screen.
				if(group1==application.getStartScreen() && catalog==application.getStartCatalog()) {
					showExitWarning();
				} else {
					// The home screen that is open below comes back as this screen closes; the
					// start screen opens only where none is open.
					if(!NewHomeScreen.isOpen(this)) {
						// Opened without a context, with APPLICATION_OPENED as its trigger event.
						Action action=new Action("OpenStartScreen", null, KeyAction.OPENITEM, false);
						action.setScreen(application.getStartScreen());
						action.setContent(application.getStartCatalog());
						action.executeWithoutContext(new ActionEvent(EventCategory.system,"APPLICATION_OPENED"));
					}
					// Clears the selection of whichever menu is in use, the persistent list or the
					// menu dialog.
					if(menuVisible)
						PersistentMenu.reset();
					else
						MenuDialog.resetSelection();
					this.finish();
					overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
				}
			} else {
				new StringBuilder("onBackPressed(not-last):").append(getClass());
				new StringBuilder("onBackPressed(not-last):").append(getClass());
				try {
					super.onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// RemoteScreen uses its own pair of transition animations; all other screens use
				// the page-close pair.
				if(this instanceof RemoteScreen)
					overridePendingTransition(R.anim.remain_visible, R.anim.push_bottom_out);
				else
					overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
			}
		}
	}
	
	/**
	 * Back driven by a given event. Unlike onBackPressed, any root screen, Player included, goes
	 * straight to the exit warning and never reopens the start screen.
	 */
	public void goBack(ActionEvent t) {
		setTrigger(t);
		new StringBuilder("onBackPressed:").append(getClass());
		backPressed = true;
		{
			if(getCurrentScreen()!=null && getCurrentScreen().isRoot()) {
				new StringBuilder("onBackPressed(last):").append(getClass());
				showExitWarning();
			} else {
				new StringBuilder("onBackPressed(not-last):").append(getClass());
				try {
					super.onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(this instanceof RemoteScreen)
					overridePendingTransition(R.anim.remain_visible, R.anim.push_bottom_out);
				else
					overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
			}
		}
	}
	
	/**
	 * Built only when exitWarningEnabled is true; the dialog is made cancelable on the builder and
	 * again on the wrapper after show(true), and DialogOkClickListener handles the yes button.
	 */
	private void showExitWarning(){
		if(exitWarningEnabled){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(Application.getString(TextKey.genWarning));
	        builder.setMessage(Application.getString(TextKey.androidExitWarning));
	        builder.setCancelable(true);
	        builder.setPositiveButton(Application.getString(TextKey.genYes),
	                                    new DialogOkClickListener(this));
	        builder.setNegativeButton(Application.getString(TextKey.genNo),			
	        		new NoOpClickListener(this));
	        DialogWrapper wrapper = new DialogWrapper(builder.create());
	        wrapper.show(true);
	        wrapper.setCancelable(true);
		}
	}
	
	/**
	 * Closes every screen through the open broadcast, this one included.
	 */
	final void exitApplication() {
		sendOpenBroadcast(this);
		finish();
	}
	
	public final boolean isMenuVisible() {
		return menuVisible;
	}
	
	// Walks the visible views and refreshes every media item found.
	final void refreshMediaItems(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Invisible and gone subtrees are skipped, and recursion stops at a media item, so
			// views nested inside an item are left to its own refresh.
			if (child != null && child.getVisibility() == View.VISIBLE) {
				if (child instanceof AbstractMediaItemView) {
					((AbstractMediaItemView) child).refresh();
				} else if (child instanceof ViewGroup) {
					refreshMediaItems((ViewGroup) child);
				}
			}
		}
	}
	
	
	/**
	 * Never returns null: a missing trigger is replaced with APPLICATION_OPENED, and
	 * setScreenOpenTrigger with true also clears lastTrigger.
	 */
	public static ActionEvent getScreenOpenTrigger() {
		if (screenOpenTrigger == null) {
			setScreenOpenTrigger(new ActionEvent(EventCategory.system,"APPLICATION_OPENED"),true);
		}
		return screenOpenTrigger;
	}
	
	
	/**
	 * Keeps Player's trigger in step with this one; passing null clears both.
	 */
	public static void setTrigger(ActionEvent trig) {
		TwinTVBaseActivity.lastTrigger = trig;
		Player.setTrigger(trig);
	}
	
	public static void setScreenOpenTrigger(ActionEvent trig, boolean clearLast) {
		TwinTVBaseActivity.screenOpenTrigger = trig;
		if (clearLast) {
			setTrigger(null);
		}
	}
	
	
	/**
	 * The search text is saved only while the search dialog is showing; the speech dialog and the
	 * service list write their own state when they exist.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if(searchDialog!=null && searchDialog.isShowing())
	    	outState.putString("SEARCH_TEXT", searchDialog.getSearchText());
	    if(speechDialog!=null)
	    	outState=speechDialog.saveState(outState);
	    if(serviceListView!=null)
	    	serviceListView.saveState(outState);
	}
	
	/**
	 * Restores only the popups that already exist at this point.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    if(searchDialog!=null)
	    	searchDialog.onRestoreInstanceState(savedInstanceState);
	    if(speechDialog!=null)
	    	speechDialog.onRestoreInstanceState(savedInstanceState);
	    if(serviceListView!=null)
	    	serviceListView.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Only one popup reacts to the rotation, checked in the order service list, search, speech; a
	 * showing service list takes precedence and is left unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		if(MenuDialog.initialized && getCurrentScreen()!=null && infoDialog==null)
	   		infoDialog = new MenuDialog(this,getCurrentScreen());
		if(serviceListView!=null && serviceListView.isShowing()) {
			// nothing to do while the service list is showing
		} else if(searchDialog!=null && searchDialog.isShowing()) {
			searchDialog.onOrientationChanged();
		} else if(speechDialog!=null && speechDialog.isShowing()) {
			speechDialog.onOrientationChanged();
		}
		super.onConfigurationChanged(config);
	}
	
 /**
  * Styles the title-bar views present in the layout. With the Ixletec stylesheet off it applies
  * fixed text appearances; with it on, it applies style classes resolved against a navigation-bar
  * and a spinner parent.
  */
 public void styleTitleViews() {
        TextView back = (TextView) findViewById(R.id.page_back);
        if (back != null) {
            if (!IxletecStyler.ixletecEnabled) {
                back.setTextAppearance(this, R.style.view_back);
            } else {
                IxletecStyler.applyStyle(back, "bar-button-item", null, "back", null);
            }
        }
        TextView servicelistButton = (TextView) findViewById(R.id.page_servicelist);
        if (servicelistButton != null)
            servicelistButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if (servicelistButton != null)
            servicelistButton.setSingleLine(true);
        if (servicelistButton != null)
            servicelistButton.setEllipsize(TextUtils.TruncateAt.END);
        if (servicelistButton != null) {
            if (!IxletecStyler.ixletecEnabled) {
                servicelistButton.setTextAppearance(this, R.style.btn_servicelist);;
            } else {
                IxletecStyler.applyStyle(servicelistButton, "bar-button-item", null, "servicelistButton", null);
            }
        }
        // navBar and spinnerBar are created here only as style parents and are not added to the
        // layout; spinnerBar is styled with navBar as its parent, and each label takes one of them
        // as its own.
        RelativeLayout navBar = new RelativeLayout(this);
        RelativeLayout spinnerBar = new RelativeLayout(this);
        IxletecStyler.applyStyle(navBar, "navigation-bar", null, null, null);
        IxletecStyler.applyStyle(spinnerBar, null, "spinner", null, navBar);

        TextView title = (TextView) findViewById(R.id.page_title);
        TextView titleTablet = (TextView) findViewById(R.id.page_tablet_title);
        TextView timeMenu = (TextView) findViewById(R.id.page_timemenu);
        TextView selectCatalog = (TextView) findViewById(R.id.page_selectcatalog);
        TextView selectChildCatalog = (TextView) findViewById(R.id.page_selectchildcatalog);

        if (selectCatalog != null)
            selectCatalog.setEllipsize(TextUtils.TruncateAt.END);
        if (selectCatalog != null)
            selectCatalog.setMaxLines(1);
        if (selectChildCatalog != null)
            selectChildCatalog.setEllipsize(TextUtils.TruncateAt.END);
        if (selectChildCatalog != null)
            selectChildCatalog.setMaxLines(1);
        if (title != null)
            title.setSingleLine(true);
        if (title != null)
            title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        if (title != null)
            title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        if (titleTablet != null)
            titleTablet.setSingleLine(true);
        if (titleTablet != null)
            titleTablet.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        if (titleTablet != null)
            titleTablet.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        if (!IxletecStyler.ixletecEnabled) {
            if (title != null)
                title.setTextAppearance(this, R.style.page_title);
            if (titleTablet != null)
                titleTablet.setTextAppearance(this, R.style.page_title);
            if (timeMenu != null)
                timeMenu.setTextAppearance(this, R.style.page_title);
            if (selectCatalog != null)
                selectCatalog.setTextAppearance(this, R.style.page_title);
            if (selectChildCatalog != null)
                selectChildCatalog.setTextAppearance(this, R.style.page_title);
        } else {
            IxletecStyler.applyStyle(title, "label", null, "title", navBar);
            IxletecStyler.applyStyle(titleTablet, "label", null, "title", navBar);
            IxletecStyler.applyStyle(timeMenu, "label", null, "title", spinnerBar);
            IxletecStyler.applyStyle(selectCatalog, "label", null, "title", spinnerBar);
            IxletecStyler.applyStyle(selectChildCatalog, "label", null, "title", spinnerBar);
        }

       
    }

	
	/**
	 * Dispatches title-bar clicks by view id; ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.page_remote:
				// The remote button closes RemoteScreen itself, and on any other screen starts a
				// remote scan.
				if(this instanceof RemoteScreen) {
					goBack(new ActionEvent(EventCategory.ui,"RemoteButton"));
				} else {
					new RemoteScanTask(this).execute(new String[0]);
				}
				break;
				
			case R.id.page_servicelist:
				if(serviceListView!=null) { 
					if(!serviceListView.isShowing())
						serviceListView.showWithName(EventCategory.ui,(CharSequence) "Servicelistbutton");
				}					
				break;
				
			case R.id.page_speech:
				new MenuDialog(this,getCurrentScreen());
				// Speech search starts only when the speech dialog exists and is not already
				// showing.
				if(speechDialog!=null) {
					if(!speechDialog.isShowing()) {
						speechDialog.prepare();
						speechDialog.start("Searchbutton");
					}
				}
				break;
			case R.id.page_search:
				if(searchDialog!=null) {
					if(!searchDialog.isShowing()) {
						searchDialog.showWithName(EventCategory.ui, "Searchbutton");
					}
				}					
				break;	
			case R.id.page_menu:
				showMenu();
				break;
			case R.id.page_filtering:
				// Opens a filter popup with two filter definitions over the session's category
				// filter; with no session, nothing opens.
				CategoryFilter filter = HandlerRegistry.getInstance().getSession();
			 	if(filter!=null) {
			 		ArrayList<String[]> filters = new ArrayList<String[]>();
			 		filters.add(new String[]{"LICENSE_FILTER", "ITEM"});
			 		filters.add(new String[]{"ADULT_FILTER", "ITEM"});
			 		new ContentFilterPopup(this, filters, filter, true).show();
			 	}
				break;
				

		}
	}

	/**
	 * Opens the search dialog only when it exists and neither it nor the service list is showing;
	 * the framework search request still runs afterwards.
	 */
	@Override
	public boolean onSearchRequested() {
		if(searchDialog!=null) {
			if(!searchDialog.isShowing() && (serviceListView==null || !serviceListView.isShowing())) {
				searchDialog.showWithName(EventCategory.key, "KEYCODE_SEARCH");
			}
		}
		return super.onSearchRequested();
	}
	
	/**
	 * Set by every startActivity call through this activity and never reset here.
	 */
	boolean startedActivity=false;
	
	@Override
	public void startActivity(Intent intent) {
		startedActivity=true;
		super.startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Large screens join every non-empty title on the path with ": ", e.g. Movies, Action, Detail
	 * gives "Movies: Action: Detail", or "Movies: Action" when includeCurrent is false. Other
	 * screens show only the last title ("Detail"). An empty path, or any exception, yields "".
	 */
	protected final String buildTitle(boolean includeCurrent) {
		String title = "";
		
		try {
			StringBuilder sb = new StringBuilder();
			List<Catalog> path = getCurrentScreen().getPath();
			// With includeCurrent false, an empty path makes remove(-1) throw, which the catch
			// turns into "".
			if (!includeCurrent){path.remove(path.size()-1);};
			if(Boolean.valueOf(DisplayUtils.isLargeScreen())) {
				for(Catalog cat : path) {
					CharSequence t=cat.getTitle();
					if(t!=null && t.length()>0) {
						if(sb.length()>0)
							sb.append(": ");
						sb.append(t);
					}
				}
			} else if (!path.isEmpty()) {
				CharSequence t=path.get(path.size()-1).getTitle();
				if(t!=null && t.length()>0)
					sb.append(t);
			}
			title = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return title;
	}
	
	/**
	 * Starts the menu's entitlement and icon pass, so the menu of this page is ready to show.
	 */
	protected final void loadPageData() {
		MenuDialog.initialize();
	}

	protected final void reload() {
		new ReloadTask(this).execute(new String[0]);
		new ReloadFinishTask(this).execute(new String[0]);
	}
	
	
	
	/**
	 * Hides the parent of the service-list button when the screen is neither the
	 * current-service-list catalog nor already marked with SERVICELIST, and in any case when
	 * service lists are not entitled. Otherwise it creates the popup, attaches the listener and
	 * marks the screen so later calls keep it. It requires a current screen and a page_servicelist
	 * view.
	 */
	protected final void initServiceList(final SelectionListener selectionListener) {
	    getCurrentScreen().getCatalog().getUri();
	    if(!"zw:channelcatalogs/$CURRENT_SERVICELIST$".equals(getCurrentScreen().getCatalog().getUri())
	    					&& (getCurrentScreen().getProperties().get("SERVICELIST")==null || !(Boolean) getCurrentScreen().getProperties().get("SERVICELIST"))
	    			|| HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(Feature.fServiceLists)!=EntitlementResult.ok) {
			View v=(View)findViewById(R.id.page_servicelist).getParent();
			v.setVisibility(View.GONE);
		} else {			
			serviceListView = new ServiceListPopup(this);
			serviceListView.addListener(selectionListener);
			getCurrentScreen().getProperties().put("SERVICELIST", true);
		}
	}

	@Override
	public boolean onNotification(Notification ntf) {
		new StringBuilder("OnNotification: ").append(getClass().getSimpleName()).append(" ntf: ").append(ntf);
		return false;
	}

    /**
     * A connected state dismisses the pending dialog if it is showing; a null info or a
     * disconnected state runs NetworkCheckRunner on the UI thread. Other states, such as
     * connecting, do neither.
     */
    protected void onNetworkChanged(NetworkInfo ni) {
	if(ni!=null && ni.getDetailedState()==NetworkInfo.DetailedState.CONNECTED && pendingDialog!=null && pendingDialog.isShowing()) {
	    pendingDialog.dismiss();
	    pendingDialog=null;
	}	
	if(ni==null || ni.getDetailedState()==NetworkInfo.DetailedState.DISCONNECTED) {			
	    runOnUiThread(new NetworkCheckRunner(this));
        }
    }
}
