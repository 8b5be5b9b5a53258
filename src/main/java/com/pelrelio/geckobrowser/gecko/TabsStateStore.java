/*
 * Keeps tab states in memory grouped by namespace, loaded asynchronously from TabDatabase. Related
 * data is stored in default shared preferences. The map, loadFinished, listeners and instance are
 * static and shared by every instance. getInstance creates the instance lazily, and the
 * constructor queues a full load on the database runner's executor unless loadFinished is set.
 * Inserts and updates go to the same executor with a DelayedAction callback. saveToPreferences
 * writes the map as JSON, clears the listeners and drops the instance. Active-tab writes are
 * ignored until loadFinished is true.
 */
package com.pelrelio.geckobrowser.gecko;

import app.heartbeat.DelayedAction;

import com.pelrelio.geckobrowser.database.TabDatabase;
import com.pelrelio.geckobrowser.database.TabEntry;

import app.browser.callbacks.DelayedPostTask;

import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class TabsStateStore {
    /**
     * A synchronized Vector. The constructor notifies it with freshInstall false once a load has
     * finished, and saveToPreferences empties it.
     */
    public final static Vector<LoadListener> loadListeners = new Vector<>();
    public final Context context;

    /**
     * Plain fields, so Gson serializes them directly.
     */
    public final static class TabState {
        public int tabId;
        public String url;
    }

    /** The entry an insert wrote; the insert's callback adds it to the map. */
    public final static class Loader {
        public final TabEntry entry;

        public Loader(TabEntry entry) {
            this.entry = entry;
        }
    }

    /**
     * Set lazily by getInstance and cleared by saveToPreferences, after which the next getInstance
     * builds and loads again.
     */
    public static TabsStateStore instance = null;

    public interface LoadListener {
        void onStateLoaded(boolean freshInstall);
    }
    /**
     * The outer key is the namespace and the inner key is the tab id. It is replaced with an empty
     * map if construction fails.
     */
    public static HashMap<String, HashMap<Integer, TabState>> tabsByNamespace = new HashMap<>();
    /**
     * Gates saveActiveTabIds and setActiveTab. The constructor's failure path sets it to true.
     */
    public static boolean loadFinished = false;


    /**
     * Clears the in-memory map and starts an asynchronous load of all tabs. Listeners are notified
     * right away only when a load has already finished (or storage failed).
     */
    public TabsStateStore(Context context) {
        this.context = context;
        try {
            if (!loadFinished) {
                TabDatabase remover = new TabDatabase(this.context);
                // Cleared before queueing the load so that loaded tabs do not mix with entries
                // from an earlier load.
                tabsByNamespace.clear();
                UnusedHolder holder = new UnusedHolder();
                // load every stored tab on the database executor, the result goes to the callback
                TabDatabase.LoadAllTask loadTask = remover.new LoadAllTask();
                DelayedAction callback = new DelayedAction(holder, 7);
                TabDatabase.TaskRunner runner = remover.runner;
                DelayedPostTask task = new DelayedPostTask(runner, loadTask, callback, 4);
                runner.executor.execute(task);
            } else {
                for (LoadListener listener : loadListeners) {
                    listener.onStateLoaded(false);
                }
            }
        } catch (Exception e) {
            // Failure leaves an empty map and marks the load done. Later constructions then notify
            // listeners immediately, and active-tab writes are allowed.
            tabsByNamespace = new HashMap<>();
            loadFinished = true;
        }
    }

    public static void saveToPreferences(){
        // Listeners are dropped even when no instance exists, so they must register again after
        // this call.
        loadListeners.clear();
        if (instance != null){
            Context context = instance.context;
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                if (tabsByNamespace.size() > 0) {
                    Gson g = new Gson();
                    // The anonymous TypeToken subclass keeps the nested generic type for Gson.
                    // Gson writes integer map keys as JSON strings, for example
                    // {"ns":{"3":{"tabId":3,"url":"..."}}}.
                    Type typeSearchReplacements = new TypeToken<HashMap<String, HashMap<Integer, TabState>>>() { }.getType();
                    String getMap = g.toJson(tabsByNamespace, typeSearchReplacements);
                    prefs.edit().putString("tabsstate", getMap).apply();
                } else
                    prefs.edit().putString("tabsstate", null).apply();
            } catch (Exception ignored){}
            instance = null;
        }
    }

    public static TabsStateStore getInstance(Context context){
        if (TabsStateStore.instance == null) {
            TabsStateStore.instance = new TabsStateStore(context);
        }
        return TabsStateStore.instance;
    }

    /**
     * Ids come out in HashMap iteration order, not insertion or numeric order. An unknown
     * namespace, empty map or any exception yields an empty array.
     */
    public static int[] getTabIds(String namespace){
        try {
            if (tabsByNamespace.containsKey(namespace)){
                HashMap<Integer, TabState> getTabs = tabsByNamespace.get(namespace);
                int [] tabs = new int[getTabs != null ? getTabs.size() : 0];
                if (tabs.length > 0){
                    final Iterator<Integer> iterator = getTabs.keySet().iterator();
                    int counter = 0;
                    while (iterator.hasNext()) {
                        tabs[counter] = iterator.next();
                        counter++;
                    }
                    return tabs;
                }
            }
        } catch (Exception ignored){ }
        return new int[0];
    }

    /**
     * The key is "tabsstateactivelit" plus the namespace, so namespace "work" reads
     * "tabsstateactivelitwork". A missing or unparsable value gives a new empty list.
     */
    public static ArrayList loadActiveTabIds(Context context, String namespace){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String mapString = prefs.getString("tabsstateactivelit" + namespace, null);
            if (mapString != null){
                try {
                    Gson g = new Gson();
                    TypeToken<ArrayList<Integer>> typeToken = new TypeToken<ArrayList<Integer>>() {
                    };
                    return g.fromJson(mapString, typeToken.getType());
                } catch (Exception e){}
            }
        } catch (Exception e){}
        return new ArrayList<>();
    }

    /**
     * Writes the ids as a JSON array such as [3,5,8]. An empty list removes the key, and a null
     * list throws and is ignored.
     */
    public static void saveActiveTabIds(Context context, String namespace, ArrayList ids){
        try {
            // Until the load has landed (or storage failed), the tabs open now are not the stored ones.
            if (!loadFinished) return;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (ids.size() > 0) {
                Gson g = new Gson();
                TypeToken<ArrayList<Integer>> typeToken = new TypeToken<ArrayList<Integer>>() {
                };
                String resultString = g.toJson(ids, typeToken.getType());
                prefs.edit().putString("tabsstateactivelit" + namespace, resultString).apply();
            } else
                prefs.edit().putString("tabsstateactivelit" + namespace, null).apply();
        } catch (Exception ignored){}
    }

    /**
     * Queues the insert on the database executor and returns at once. The Loader carries the entry
     * to the callback, and failures are swallowed.
     */
    public static void insertTab(Context context, String namespace, int tabId, int order, String url){
        try {
            TabDatabase remover = new TabDatabase(context);
            TabEntry entry = new TabEntry(namespace, tabId, order, url);
            Loader marker = new Loader(entry);
            TabDatabase.InsertTask insertTask = remover.new InsertTask(entry);
            DelayedAction callback = new DelayedAction(marker, 9);
            TabDatabase.TaskRunner runner = remover.runner;
            DelayedPostTask task = new DelayedPostTask(runner, insertTask, callback, 4);
            runner.executor.execute(task);
        } catch (Exception ignored){}
    }

    /**
     * Reads "tabsnamespaceactive" on each call and falls back to "" when it is unset or reading
     * fails.
     */
    public final String getNamespace(){
        String getNamespace = "";
        try {
         getNamespace = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).getString("tabsnamespaceactive", "");
        } catch (Exception ignored){  }
        return getNamespace;
    }

    /**
     * Looks up the tab in the current namespace and returns the map's own object, so changes to it
     * change the stored state. It returns null before the load fills the map or when the id is
     * absent.
     */
    public final TabState getTab(int tabId){
        try {
            String namespace = this.getNamespace();
            if (tabsByNamespace.containsKey(namespace)){
                HashMap<Integer, TabState> getTabs = tabsByNamespace.get(namespace);
                if (getTabs != null && getTabs.containsKey(tabId))
                    return getTabs.get(tabId);
            }
        } catch (Exception ignored){ }
        return null;
    }

    /**
     * Queues a TabDatabase update built from tabId and url, and hands a TabRef with the same two
     * values to the callback.
     */
    public final void updateTab(int tabId, String url){
        try {
            Context context = this.context;
            TabDatabase remover = new TabDatabase(context);
            TabRef tabRef = new TabRef(url, tabId);
            TabDatabase.TabUpdate update = new TabDatabase.TabUpdate();
            update.namespace = url;
            update.tabId = tabId;
            TabDatabase.UpdateTask updateTask = remover.new UpdateTask(update);
            DelayedAction callback = new DelayedAction(tabRef, 8);
            TabDatabase.TaskRunner runner = remover.runner;
            DelayedPostTask task = new DelayedPostTask(runner, updateTask, callback, 4);
            runner.executor.execute(task);
        } catch (Exception ignored){}
    }

    public final void setActiveTab(int tabId){
        try {
            if (!loadFinished) return;
            String getNamespace = this.getNamespace();
            // The key is "tabsstateactive" plus the namespace and holds a single id. It is
            // separate from the "tabsstateactivelit" list key.
            PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).edit().putInt("tabsstateactive" + getNamespace, tabId).apply();
        } catch (Exception ignored){}
    }
}
