/*
 * Callback handed an int named tabs when a tab is selected.
 */
package app.tabs;

public interface TabSelectListener {

    void onTabSelected(int tabs);

}
