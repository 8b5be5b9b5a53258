/*
 * Holds one fixed reference to a MainActivity, set at construction.
 */
package com.pelrelio.browser;

public final class ActivityRefV { public final MainActivity activity; public ActivityRefV(MainActivity a) { this.activity = a; } }
