/*
 * Callback that takes a tab index on long press and returns a boolean.
 */
package app.tabs;

public interface TabLongPressListener {

    boolean onTabLongPress(int index);

}
