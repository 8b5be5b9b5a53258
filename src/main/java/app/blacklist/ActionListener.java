package app.blacklist;

/**
 * A plain action without arguments.
 */
public interface ActionListener {
    /**
     * Called without arguments, so any state comes from the implementing object.
     */
    void onAction();
}
