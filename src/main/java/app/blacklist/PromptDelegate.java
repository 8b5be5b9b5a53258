package app.blacklist;

/**
 * Told by FilterManager when the stored filter lists changed (or should be read again).
 */
public interface PromptDelegate {
    /**
     * Carries no details, so receivers read the stored lists themselves.
     */
    void onFiltersChanged();
}
