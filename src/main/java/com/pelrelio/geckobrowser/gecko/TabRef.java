/*
 * Immutable pair of a namespace string and a tab id, handed to tab-update callbacks.
 */
package com.pelrelio.geckobrowser.gecko;

public final class TabRef {
    public final String namespace;
    public final int tabId;

    public TabRef(String namespace, int tabId) {
        this.namespace = namespace;
        this.tabId = tabId;
    }
}
