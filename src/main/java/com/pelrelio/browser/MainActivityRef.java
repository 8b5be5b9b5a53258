/*
 * Immutable holder that carries a single MainActivity reference.
 */
package com.pelrelio.browser;

public final class MainActivityRef {
	public final MainActivity activity;

	public MainActivityRef(MainActivity activity) {
		this.activity = activity;
	}
}
