package com.lormeno.twintv.ui.adapter;

import android.database.DataSetObserver;

/**
 * Forwards the change notifications of the wrapped Adapter to its AdapterWrapper.
 */
final class ForwardingObserver extends DataSetObserver {
	/**
	 * A strong reference, so the inner adapter keeps the wrapper reachable while this observer is
	 * registered.
	 */
	final AdapterWrapper wrapper;
	ForwardingObserver(AdapterWrapper wrapper) {
		this.wrapper = wrapper;
	}
	@Override
	public final void onChanged() {
		wrapper.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		wrapper.notifyDataSetInvalidated();
	}

}
