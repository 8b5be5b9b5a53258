/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelrelio.browser;

public final class EmptyMarker {}
