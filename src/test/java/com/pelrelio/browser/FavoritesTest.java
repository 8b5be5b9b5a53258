package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrelio.browser.component.DragListGridView;
import com.pelrelio.browser.component.DragListView;
import com.pelrelio.geckobrowser.ext.Favorites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** Loads the URL as typed in the address bar, then taps the toolbar's favorite button. */
    private static void addCurrentPage(MainActivity a, String url) {
        Browser.open(a, url);
        a.findViewById(R.id.favorite_button).performClick();
        Browser.idle();
    }

    /** The home button, then the grid laid out as the screen shows it. */
    private static GridView home(MainActivity a) {
        a.findViewById(R.id.home_button).performClick();
        Browser.idle();
        GridView grid = a.favoritesView;
        // The grid has no children until it is measured and laid out, so tileOf and getChildCount
        // need a fixed 1080×1920 pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static View tileOf(GridView grid, String url) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View icon = grid.getChildAt(i).findViewById(R.id.favorites_item_icon);
            if (icon.getTag() instanceof Favorites.Item && ((Favorites.Item) icon.getTag()).uri.equals(url)) return icon;
        }
        return null;
    }

    private static DragEvent drag(int action, Favorites.Item dragged) throws Exception {
        ClipData clip = ClipData.newPlainText("uri", dragged.uri);
        // DragEvent.obtain is not public, so it is called by reflection with this exact parameter
        // list. The dragged item travels as the local state and its URI as the clip text.
        return (DragEvent) DragEvent.class.getMethod("obtain", int.class, float.class, float.class, float.class, float.class,
                int.class, Object.class, ClipDescription.class, ClipData.class, android.view.SurfaceControl.class,
                Class.forName("com.android.internal.view.IDragAndDropPermissions"), boolean.class)
                .invoke(null, action, 0f, 0f, 0f, 0f, 0, dragged, clip.getDescription(), clip, null, null, false);
    }


    /** The panel button, then the favorites organizer (namespace rows, each with its grid) laid out as shown. */
    private static DragListView organizer(MainActivity a) {
        a.findViewById(R.id.panel_button).performClick();
        Browser.idle();
        DragListView list = a.findViewById(R.id.favorites_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        return laidOut(list);
    }

    private static DragListView laidOut(DragListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Browser.idle();
        return list;
    }

    private static DragListView.DragViewHolder rowOf(DragListView list, String namespace) {
        for (DragListView.DragViewHolder row : ((DragListView.DragAdapter) list.getAdapter()).holders) {
            if (row.namespace.equals(namespace)) return row;
        }
        return null;
    }

    private static View cellOf(DragListView list, String namespace, String url) {
        DragListGridView grid = rowOf(list, namespace).gridView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View icon = grid.getChildAt(i).findViewById(R.id.icon_img_view);
            if (icon.getTag() instanceof DragListGridView.Item && url.equals(((DragListGridView.Item) icon.getTag()).tooltip)) return icon;
        }
        return null;
    }

    private static DragEvent gridDrag(int action, DragListGridView.Item dragged) throws Exception {
        // The clip text carries the item's id and tooltip joined by this separator, in the form
        // the organizer grid's drop handler is given.
        ClipData clip = ClipData.newPlainText("DragListGridView:", dragged.id + "@@@@@@" + dragged.tooltip);
        return (DragEvent) DragEvent.class.getMethod("obtain", int.class, float.class, float.class, float.class, float.class,
                int.class, Object.class, ClipDescription.class, ClipData.class, android.view.SurfaceControl.class,
                Class.forName("com.android.internal.view.IDragAndDropPermissions"), boolean.class)
                .invoke(null, action, 0f, 0f, 0f, 0f, 0, dragged, clip.getDescription(), clip, null, null, false);
    }

    /** Long-press on a cell and let it go on the same place: the cell's menu (open, copy, delete, edit) shows. */
    private static android.widget.PopupMenu cellMenu(View cell) throws Exception {
        DragListGridView.Item item = (DragListGridView.Item) cell.getTag();
        // The long press starts a drag. Dropping it on the same cell is what opens the menu
        // instead of moving the item.
        cell.performLongClick();
        cell.dispatchDragEvent(gridDrag(DragEvent.ACTION_DROP, item));
        Browser.idle();
        return org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void currentPageAddedFromToolbarShowsOnHomeGrid() {
        MainActivity a = Browser.started();
        addCurrentPage(a, "https://example.org/a");
        GridView grid = home(a);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getChildCount());
        // A width above 40 shows the tile got real space from the layout and was not collapsed to
        // nothing.
        assertTrue("a tile has its size", grid.getChildAt(0).getWidth() > 40);
        View icon = tileOf(grid, "https://example.org/a");
        assertNotNull(icon);
        String shown = ((TextView) grid.getChildAt(0).findViewById(R.id.favorites_item_title)).getText().toString();
        assertTrue(shown, !shown.isEmpty());
    }

    @Test
    public void tappingATileOpensTheFavorite() {
        MainActivity a = Browser.started();
        addCurrentPage(a, "https://example.org/fav");
        GridView grid = home(a);
        tileOf(grid, "https://example.org/fav").performClick();
        Browser.idle();
        assertEquals("https://example.org/fav", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void tileDroppedOnAnotherTakesItsPlaceAndTheOrderSurvivesARestart() throws Exception {
        MainActivity a = Browser.started();
        addCurrentPage(a, "https://example.org/one");
        addCurrentPage(a, "https://example.org/two");
        GridView grid = home(a);
        // newest first: two, one; drop "one" onto "two"
        View one = tileOf(grid, "https://example.org/one");
        View two = tileOf(grid, "https://example.org/two");
        Favorites.Item dragged = (Favorites.Item) one.getTag();
        two.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, dragged));
        two.dispatchDragEvent(drag(DragEvent.ACTION_DROP, dragged));
        Browser.idle();
        // After the drop, "one" holds index 0 and "two" follows.
        assertEquals("https://example.org/one", Favorites.items.get(0).uri);

        // A second start must read the new order back from storage, with both items still present.
        MainActivity again = Browser.started();
        assertEquals(2, Favorites.items.size());
        assertEquals("https://example.org/one", Favorites.items.get(0).uri);
        assertEquals("https://example.org/two", Favorites.items.get(1).uri);
        assertEquals("https://example.org/one", ((Favorites.Item) again.favoritesAdapter.getItem(0)).uri);
    }

    @Test
    public void favoriteButtonAddsAPageOnceAndNeverTheBrowsersOwnPages() {
        MainActivity a = Browser.started();
        addCurrentPage(a, "https://once.example.net/");
        // A second tap on an already saved page must not add a duplicate.
        a.findViewById(R.id.favorite_button).performClick();
        Browser.idle();
        // This start page must not be saved, so the count stays at 1.
        addCurrentPage(a, "https://browser.example/start");
        assertEquals(1, Favorites.items.size());
        assertEquals("https://once.example.net/", Favorites.items.get(0).uri);
        assertEquals(1, a.favoritesAdapter.getCount());
    }

    @Test
    public void storedFavoritesAreCleanedWhenTheBrowserStarts() {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // The stored data holds a duplicate namespace, a namespace without a key, a repeated URI,
        // an empty URI and gaps in the positions. The start is expected to clean all of these up.
        android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("favorites_namespaces", "[{\"namespace\":\"ns_my_favorites\",\"title\":\"\",\"position\":0},"
                        + "{\"namespace\":\"ns_my_favorites\",\"title\":\"dup\",\"position\":1},{\"title\":\"no key\"}]")
                .putString("favorites", "[{\"uri\":\"https://a.example/\",\"title\":\"A\",\"namespace\":\"ns_my_favorites\",\"position\":5},"
                        + "{\"uri\":\"https://a.example/\",\"title\":\"A again\",\"namespace\":\"ns_my_favorites\",\"position\":6},"
                        + "{\"uri\":\"\",\"title\":\"empty\",\"namespace\":\"ns_my_favorites\"},"
                        + "{\"uri\":\"https://b.example/\",\"title\":\"B\",\"namespace\":\"ns_my_favorites\",\"position\":9},"
                        + "{\"uri\":\"https://c.example/\",\"title\":\"C\",\"namespace\":\"work\",\"position\":4}]")
                .commit();
        MainActivity a = Browser.started();
        // Of five stored items, the second "a.example" entry and the empty URI go, leaving A, B
        // and C.
        assertEquals(3, Favorites.items.size());
        assertEquals("A", Favorites.items.get(Favorites.indexOfUri("https://a.example/")).title);
        // Positions are renumbered per namespace: A 5→0 and B 9→1 in ns_my_favorites, and C 4→0 in
        // work.
        assertEquals(0, Favorites.items.get(Favorites.indexOfUri("https://a.example/")).position);
        assertEquals(1, Favorites.items.get(Favorites.indexOfUri("https://b.example/")).position);
        assertEquals(0, Favorites.items.get(Favorites.indexOfUri("https://c.example/")).position);
        // The duplicate and the keyless namespace go. "work" remains at position 1, after
        // ns_my_favorites.
        assertEquals(2, Favorites.namespaces.size());
        assertNotNull(Favorites.findNamespace("work"));
        assertEquals(1, Favorites.findNamespace("work").position);
        // The home grid shows only the default namespace, so it holds A and B, not C.
        assertEquals(2, a.favoritesAdapter.getCount());
    }

    @Test
    public void menuAddsTheShownPageWithItsTitle() {
        MainActivity a = Browser.started();
        Browser.open(a, "https://menu.example.net/page");
        a.findViewById(R.id.menu_button).performClick();
        Browser.idle();
        a.menuDialog.findViewById(R.id.addToFav).performClick();
        Browser.idle();
        assertEquals(1, Favorites.items.size());
        assertEquals("https://menu.example.net/page", Favorites.items.get(0).uri);
        assertEquals(a.titleView.getText().toString(), Favorites.items.get(0).title);
        assertEquals(1, a.favoritesAdapter.getCount());
    }

    @Test
    public void titleEditedFromATilesMenuIsStoredAndShownOnTheHomeGrid() throws Exception {
        MainActivity a = Browser.started();
        addCurrentPage(a, "https://example.org/e");
        android.widget.PopupMenu menu = cellMenu(cellOf(organizer(a), "ns_my_favorites", "https://example.org/e"));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit));
        Browser.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("https://example.org/e", ((EditText) dialog.findViewById(R.id.field1)).getText().toString());
        ((EditText) dialog.findViewById(R.id.field2)).setText("My page");
        dialog.findViewById(R.id.btn_accept).performClick();
        Browser.idle();
        assertEquals(1, Favorites.items.size());
        assertEquals("My page", Favorites.items.get(0).title);
        assertEquals("https://example.org/e", Favorites.items.get(0).uri);
        GridView grid = home(a);
        assertEquals("My page", ((TextView) grid.getChildAt(0).findViewById(R.id.favorites_item_title)).getText().toString());
    }

    @Test
    public void plusCellOfANamespaceAddsATypedLinkThere() {
        MainActivity a = Browser.started();
        addCurrentPage(a, "https://example.org/mine");
        DragListGridView grid = rowOf(organizer(a), "ns_my_favorites").gridView;
        // Checks the layout pass gave the cells a size before the trailing cell is tapped.
        assertTrue("cells have a width", grid.getChildAt(grid.getChildCount() - 1).getWidth() > 20);
        // the trailing "+" cell
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.icon_img_view).performClick();
        Browser.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.field1)).setText("https://example.org/school");
        ((EditText) dialog.findViewById(R.id.field2)).setText("School page");
        dialog.findViewById(R.id.btn_accept).performClick();
        Browser.idle();
        assertEquals(2, Favorites.items.size());
        // The new link is put at the front of the list, ahead of the page added before it.
        assertEquals("https://example.org/school", Favorites.items.get(0).uri);
        assertEquals("School page", Favorites.items.get(0).title);
        assertEquals("ns_my_favorites", Favorites.items.get(0).namespace);
    }

    @Test
    public void favoriteDeletedFromATilesMenuLeavesTheStoreAndTheHomeGrid() throws Exception {
        MainActivity a = Browser.started();
        addCurrentPage(a, "https://example.org/keep");
        addCurrentPage(a, "https://example.org/gone");
        android.widget.PopupMenu menu = cellMenu(cellOf(organizer(a), "ns_my_favorites", "https://example.org/gone"));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        Browser.idle();
        assertEquals(1, Favorites.items.size());
        assertEquals("https://example.org/keep", Favorites.items.get(0).uri);
        GridView grid = home(a);
        assertEquals(1, grid.getChildCount());
        assertNull(tileOf(grid, "https://example.org/gone"));

        MainActivity again = Browser.started();
        assertEquals(1, again.favoritesAdapter.getCount());
    }

    @Test
    public void cellDroppedOnAnotherInTheOrganizerTakesItsPlaceAtOnceAndAfterARestart() throws Exception {
        MainActivity a = Browser.started();
        addCurrentPage(a, "https://example.org/one");
        addCurrentPage(a, "https://example.org/two");
        DragListView list = organizer(a);
        // newest first: two, one; drop "one" onto "two"
        View one = cellOf(list, "ns_my_favorites", "https://example.org/one");
        cellOf(list, "ns_my_favorites", "https://example.org/two").dispatchDragEvent(
                gridDrag(DragEvent.ACTION_DROP, (DragListGridView.Item) one.getTag()));
        Browser.idle();
        assertEquals("https://example.org/one", firstCell(laidOut(list)));

        // Starts over as a fresh process, so the order seen next can only come from storage.
        Browser.newProcess();
        assertEquals("https://example.org/one", firstCell(organizer(Browser.started())));
    }

    private static String firstCell(DragListView list) {
        View cell = rowOf(list, "ns_my_favorites").gridView.getChildAt(0);
        return ((DragListGridView.Item) cell.findViewById(R.id.icon_img_view).getTag()).tooltip;
    }

    @Test
    public void plusCellAfterADeleteOpensTheAddDialog() throws Exception {
        MainActivity a = Browser.started();
        addCurrentPage(a, "https://example.org/keep");
        addCurrentPage(a, "https://example.org/gone");
        DragListView list = organizer(a);
        android.widget.PopupMenu menu = cellMenu(cellOf(list, "ns_my_favorites", "https://example.org/gone"));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        Browser.idle();
        // Lays out again after the delete, so the last child is once more the trailing "+" cell.
        DragListGridView grid = rowOf(laidOut(list), "ns_my_favorites").gridView;
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.icon_img_view).performClick();
        Browser.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The add dialog opens empty instead of showing the deleted favorite's URL.
        assertEquals("", ((EditText) dialog.findViewById(R.id.field1)).getText().toString());
        // The active tab still shows the deleted page, so tapping the "+" cell did not open a
        // page.
        assertEquals("https://example.org/gone", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void namespaceRenamedFromItsRowIconAndRemovedBySwipingItsRow() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("favorites_namespaces", "[{\"namespace\":\"work\",\"title\":\"Work\",\"position\":0}]")
                .putString("favorites", "[{\"uri\":\"https://w.example/\",\"title\":\"W\",\"namespace\":\"work\"}]")
                .commit();
        MainActivity a = Browser.started();
        DragListView list = organizer(a);
        // A long press on the row's icon opens the rename dialog with the current title filled in.
        rowOf(list, "work").backIcon.performLongClick();
        Browser.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Work", ((EditText) dialog.findViewById(R.id.field1)).getText().toString());
        ((EditText) dialog.findViewById(R.id.field1)).setText("Homework");
        ((EditText) dialog.findViewById(R.id.field2)).setText("for school days");
        dialog.findViewById(R.id.btn_accept).performClick();
        Browser.idle();
        assertEquals("Homework", Favorites.findNamespace("work").title);
        assertEquals("for school days", Favorites.findNamespace("work").description);
        laidOut(list);
        assertEquals("Homework", rowOf(list, "work").titleView.getText().toString());

        // swipe the row to the right; without undo the namespace and its pages go
        View row = rowOf(list, "work").itemView;
        swipeRight(list, row);
        // Moves the clock 6 s ahead so the undo bar runs out and the removal is carried out.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        Browser.idle();
        assertNull(Favorites.findNamespace("work"));
        assertEquals(-1, Favorites.indexOfUri("https://w.example/"));
    }

    /** A row swiped while another row's undo bar shows: the first row goes, the second keeps its own undo. */
    @Test
    public void secondSwipedRowCanStillBeUndone() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("favorites_namespaces", "[{\"namespace\":\"work\",\"title\":\"Work\",\"position\":0},"
                        + "{\"namespace\":\"play\",\"title\":\"Play\",\"position\":1}]")
                .commit();
        DragListView list = organizer(Browser.started());
        swipeRight(list, rowOf(list, "work").itemView);
        // Lays out again so the second row's top reflects the list after the first row went.
        laidOut(list);
        swipeRight(list, rowOf(list, "play").itemView);
        // Swiping a second row completes the first removal at once, while "play" waits on its own
        // undo bar.
        assertNull(Favorites.findNamespace("work"));
        assertNotNull(Favorites.findNamespace("play"));
        // The undo bar now showing belongs to "play", so its action restores that namespace.
        list.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        Browser.idle();
        assertNotNull(Favorites.findNamespace("play"));
    }

    private static void swipeRight(View list, View row) {
        long t = android.os.SystemClock.uptimeMillis();
        // Starts 20 px from the left edge at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = 20;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 90 px, 20 ms apart, carry the finger 900 px in 200 ms. That is enough
        // distance and speed to count as a swipe.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x + i * 90, y, 0));
        }
        // The finger lifts at x = 920, 220 ms after going down.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x + 900, y, 0));
        Browser.idle();
    }
}
