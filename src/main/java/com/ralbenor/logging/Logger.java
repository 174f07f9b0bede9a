package com.ralbenor.logging;

import java.util.Vector;

/**
 ** Hands logged text to its listeners, in the order it is logged. Text
 ** logged while the logger is not listening is dropped.
 **<P>
 ** Delivery happens on the calling thread, so a logger that is never
 ** stopped keeps no thread (and no JVM) alive.
 **/
public class Logger {

	private final Vector listeners = new Vector();

	private boolean listening;

	/**
	 ** Adds a listener; it receives the text logged from now on.
	 **/
	public void addLogListener(LogListener listener) {
		if (listener != null) {
			listeners.addElement(listener);
		}
	}

	/**
	 ** Starts handing logged text to the listeners.
	 **/
	public synchronized void startListening() {
		listening = true;
	}

	/**
	 ** Stops handing logged text to the listeners.
	 **/
	public synchronized void stopListening() {
		listening = false;
	}

	/**
	 ** Hands the text to every listener, while listening.
	 **/
	public synchronized void log(String data) {
		if (!listening || data == null) {
			return;
		}
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((LogListener) all[i]).log(data);
		}
	}
}
