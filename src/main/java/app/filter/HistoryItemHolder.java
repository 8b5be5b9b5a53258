/*
 * Holds a single GeckoView HistoryItem in a final field set by the constructor.
 */
package app.filter;

import org.mozilla.geckoview.GeckoSession;

public final class HistoryItemHolder {
  public final GeckoSession.HistoryDelegate.HistoryItem historyItem;

  public HistoryItemHolder(GeckoSession.HistoryDelegate.HistoryItem item) {
    historyItem = item;
  }
}
