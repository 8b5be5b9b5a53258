/*
 * Holds one GeckoView ContentBlocking.BlockEvent in a final field set at construction.
 */
package app.filter;

import org.mozilla.geckoview.ContentBlocking;

public final class BlockEventHolder {
  public final ContentBlocking.BlockEvent blockEvent;

  public BlockEventHolder(ContentBlocking.BlockEvent event) {
    blockEvent = event;
  }
}
