/*
 * Holds one fixed reference to a MainActivity, set at construction.
 */
package com.pelrelio.browser;

public final class ActivityRefC { public final MainActivity activity; public ActivityRefC(MainActivity a) { this.activity = a; } }
