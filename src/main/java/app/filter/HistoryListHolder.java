/*
 * Holds a single GeckoView HistoryList in a final field set by the constructor.
 */
package app.filter;

import org.mozilla.geckoview.GeckoSession;

public final class HistoryListHolder {
  public final GeckoSession.HistoryDelegate.HistoryList historyList;

  public HistoryListHolder(GeckoSession.HistoryDelegate.HistoryList list) {
    historyList = list;
  }
}
