package com.pelrelio.browser.component;

/**
 * What a horizontal swipe on a HorizontalImagesView card does; the ordinal is the value of the
 * swipe attributes.
 */
public enum SwipeAction {
    /**
     * Order matters: the swipe attributes store the ordinal, so NONE is 0.
     */
    NONE,
    SELECT,
    REMOVE
}
