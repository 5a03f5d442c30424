/*
 * Builds a ListView inside a LinearLayout in code, backed by a TestAdapter, and shows it as the
 * whole screen without a layout resource.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

public class Test extends Activity
{
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		ListView lv = new ListView(this);
		ll.addView(lv);
		TestAdapter adapter = new TestAdapter(this);
		lv.setAdapter(adapter);
		setContentView(ll);
	}
}
