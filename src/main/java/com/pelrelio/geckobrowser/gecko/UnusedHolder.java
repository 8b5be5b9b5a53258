/*
 * Empty class; TabsStateStore passes an instance to its load callback.
 */
package com.pelrelio.geckobrowser.gecko;

public final class UnusedHolder {
}
