package com.lormeno.twintv.ui.adapter;

import android.database.DataSetObserver;
import android.widget.Adapter;

/**
 * This class allows us to adapt any kind of Adapter and use it like a BaseListAdapter. This can be used for
 * wrapping existing generic adapter implementations in BaseListAdapters by overriding getView() with the
 * following pattern:
 * <br>
 * <code>
 *	public View getView(int position, View convertView, ViewGroup parent) {<br>
 *&nbsp;&nbsp;	return getAdapter().getView(position, convertView, parent);<br>
 *}
 * </code>
 */
public abstract class AdapterWrapper extends BaseListAdapter {
	/**
	 * One shared instance, so unregistering removes exactly what was registered on the inner
	 * adapter.
	 */
	DataSetObserver observer = new ForwardingObserver(this);
	private Adapter adapter;
	private int observerCount;

	/**
	 * Constructs an AdapterWrapper around a concrete Adapter.
	 *
	 * @param	anAdapter	The concrete Adapter to be wrapped.
	 */
	public AdapterWrapper(Adapter anAdapter) {
		adapter = anAdapter;
	}

	public final Adapter getAdapter() {
		return adapter;
	}

	/**
	 * When the first observer is added, the forwarding observer is registered on the concrete Adapter so that its
	 * changes are passed on, and the given observer is registered through super.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The inner adapter gets the forwarding observer rather than the caller's observer.
		// Changes inside it then reach this wrapper's observers through notifyDataSetChanged.
		super.registerDataSetObserver(observer);
		if (observerCount++ == 0) adapter.registerDataSetObserver(this.observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// The inner adapter's registration goes together with the last outer one.
		super.unregisterDataSetObserver(observer);
		if (--observerCount == 0) adapter.unregisterDataSetObserver(this.observer);
	}
}
