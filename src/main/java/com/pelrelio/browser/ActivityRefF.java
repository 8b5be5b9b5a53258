/*
 * Holds one fixed reference to a MainActivity, set at construction.
 */
package com.pelrelio.browser;

public final class ActivityRefF { public final MainActivity activity; public ActivityRefF(MainActivity a) { this.activity = a; } }
