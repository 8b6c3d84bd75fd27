/*
 * Holds weak references to a request's listeners and fans events out to them. Each notify method
 * wraps its callback in a ListenerAction handed to dispatch, which walks a copy of the list and,
 * if it met any cleared reference, removes cleared entries afterwards. Weak references mean a
 * listener not held elsewhere stops receiving events once collected.
 */
package com.evnotro.sdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

class ListenerDispatcher {
	private ArrayList<WeakReference<RequestEventListener>> listeners = new ArrayList<WeakReference<RequestEventListener>>();

	private void dispatch(ListenerAction eventAction) {
		RequestEventListener evtListener;
		WeakReference<RequestEventListener> wr;
		Boolean purge = false;
		
		// Iterating a copy lets listeners add or remove listeners from inside a callback without
		// breaking this loop.
		for (Iterator<WeakReference<RequestEventListener>> listIter = new ArrayList<WeakReference<RequestEventListener>>(listeners).iterator(); listIter.hasNext();) {
			wr = listIter.next();
			evtListener = wr.get(); 
			
			if (evtListener != null) {
				eventAction.invoke(evtListener);
			} else {
				purge = true;
			}
		}
		
		if (purge) {
			// Drop references whose listeners have been collected
			for (Iterator<WeakReference<RequestEventListener>> listIter = listeners.iterator(); listIter.hasNext();) {
				if (listIter.next().get() == null)
					listIter.remove();
			}
		}
	}

	/**
	 * Fires AdAvailable event.
	 */
	void notifyAdAvailable(final AdsRequest request) {
		dispatch(new ListenerAction() {
			@Override
			public void invoke(RequestEventListener listener) {
				listener.OnAdAvailable(request);
			}
		});
	}

	void notifyError(final AdsRequest request, final String message) {
		dispatch(new ListenerAction() {
			@Override
			public void invoke(RequestEventListener listener) {
				listener.OnError(request, message);
			}
		});
	}

	/**
	 * Null is ignored, and an instance already present (by identity) is not added twice.
	 */
	void addListener(RequestEventListener toAdd) {
		if (toAdd == null) 
			return;
		
		Boolean found = false;
		for (WeakReference<RequestEventListener> l : listeners) {
			if (toAdd == l.get()) {
				found = true;
			}
		}
		
		if (!found)
			listeners.add(new WeakReference<RequestEventListener>(toAdd));
	}

	void notifyAdLoaded(final AdsRequest request) {
		dispatch(new ListenerAction() {
			@Override
			public void invoke(RequestEventListener listener) {
				listener.OnAdLoaded(request);
			}
		});
	}

	/**
	 * Removes every entry referring to toRemove; passing null removes all cleared references,
	 * since their get() returns null.
	 */
	void removeListener(RequestEventListener toRemove) {
		for (Iterator<WeakReference<RequestEventListener>> listIter = listeners.iterator(); listIter.hasNext();) {
			if (listIter.next().get() == toRemove)
				listIter.remove();
		}
	}

	void notifyAdClosed(final AdsRequest request) {
		dispatch(new ListenerAction() {
			@Override
			public void invoke(RequestEventListener listener) {
				listener.OnAdClosed(request);
			}
		});
	}

	private interface ListenerAction {
		void invoke(RequestEventListener listener);
	}
}
