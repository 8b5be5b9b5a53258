package app.sessions;

/**
 * Log levels in rising order; NONE is above every message level.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    /**
     * Must stay last so that a NONE threshold sits above ERROR and lets no message through.
     */
    NONE
}
