package app.filter;

/**
 * Which part of a tab's history list is shown: every entry, the entries before the current one or
 * the entries after it (HistoryAdapter reads the ordinal).
 */
public enum HistoryMode {
    /**
     * Keep this order: HistoryAdapter reads the ordinal, so reordering changes which entries show.
     */
    ALL,
    BACK,
    FORWARD
}
