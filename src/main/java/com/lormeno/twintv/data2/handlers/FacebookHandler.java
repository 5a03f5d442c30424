/*
 * Offers sharing to Facebook. getShareAction builds the menu entry whose action carries
 * KeyAction.SHAREFACEBOOK. When the native Facebook app is installed, share opens a share dialog
 * and passes the item to a FacebookShareTask; otherwise it only shows a toast. The constructor
 * initializes the Facebook SDK, so that step happens before any dialog is built.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lormeno.twintv.data2.handlers.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.widget.ShareDialog;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.interfaces.ShareHandler;

public class FacebookHandler implements ShareHandler
{
	public ShareDialog shareDialog;
	/**
	 * The callback is registered on each new share dialog and is given this handler.
	 */
	public FacebookCallback callbackManager = new FacebookCallback(this);

	static FacebookHandler instance;

	public static synchronized FacebookHandler getInstance()
	{
		if (instance == null) {
			instance = new FacebookHandler();
		}
		return instance;
	}

	public FacebookHandler()
	{
		// The SDK is initialized with the application context before share can create a
		// ShareDialog; getInstance makes this happen once for the shared instance.
		FacebookSdk.sdkInitialize(AppHelper.getAppContext());
	}

	public String getTitle() {
		return "Facebook";
	}

	@Override
	public MenuItem2 getShareAction()
	{
		MenuItem2 item = new MenuItem2("facebook_sharing", "Share", "Share Facebook", null);
		Action fbAction = new Action("facebook_sharing", "Share", null, ItemType.EVENT, KeyAction.SHAREFACEBOOK, false);
		item.setAction(fbAction);
		return item;
	}

	@Override
	public void share(ContentItem2 item)
	{
		boolean facebookInstalled = true;
		try
		{
			// Only the exception matters here: getApplicationInfo throws NameNotFoundException
			// when the package is absent, and the catch then clears facebookInstalled.
			AppHelper.getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			facebookInstalled = false;
		}
		if (facebookInstalled) {
			// Each share builds a new dialog and a new callback manager, and the new dialog
			// replaces the one held in the shareDialog field.
			shareDialog = new ShareDialog(AppHelper.getActivity());
			CallbackManagerImpl callbacks = new CallbackManagerImpl();
			shareDialog.registerCallback(callbacks, callbackManager);
			// Only slot 0, the item name, is filled; the other seven slots stay null.
			String[] shareTexts = new String[8];
			shareTexts[0] = item.getName().toString();
			FacebookShareTask task = new FacebookShareTask(this, item, shareTexts);
			task.execute(new ContentItem2[] { item });
		} else {
			Toast.makeText(AppHelper.getActivity(), "You need to have the native Facebook app installed", Toast.LENGTH_LONG).show();
		}
	}
}
