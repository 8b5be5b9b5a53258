package app.filter;

/**
 * Marker handed along with a tab update; it carries no data.
 */
public final class TabEvent {
}
