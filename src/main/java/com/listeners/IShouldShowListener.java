/*
 * Declares a single callback, showAd, taking no arguments.
 */
package com.listeners;

public interface IShouldShowListener {
	void showAd();
}
