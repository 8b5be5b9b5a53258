package app.dispatch;

/**
 * An empty implementation of {@link androidx.constraintlayout.widget.c_2.a_2}.
 */
public final class NoOpListener implements androidx.constraintlayout.widget.c_2.a_2 {
}
