package app.dialog;

/**
 * Direction of a text-zoom step (TabActions.adjustZoom reads the ordinal: 0 down, 1 reset, 2 up).
 */
public enum ZoomDirection {
    /**
     * Keep this order: TabActions.adjustZoom reads the ordinal, so reordering swaps the zoom
     * steps.
     */
    Out,
    Reset,
    In
}
