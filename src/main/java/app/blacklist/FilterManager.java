/*
 * Keeps per-category browsing filters on the device in step with a Firebase Realtime Database
 * tree. One shared value listener watches a sequence number for each category; when that number
 * differs from the stored one, or forceRefresh is set, the category's filter tree is fetched once
 * and handed to a background HandlerThread. There the tree is flattened into allow lists, URL
 * patterns, block lists and keyword lists, filtered by a configured child age, and written through
 * FilterPreferences and SharedPreferences, after which observers are told. All state is static:
 * loadDefaultFilter must set appContext before any listener callback or parse can succeed, and
 * loadedFilters records which categories have the listener attached.
 */
package app.blacklist;

import app.dialog.InstallDialog;

import app.settings.BlockingSettings;

import app.filter.FilterPreferences;

import app.video.DelayedTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pelrelio.browser.MainActivity;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

// ===========================================================================
// FilterManager
//
// Descargador y procesador de filtros de navegación (listas blancas, listas
// negras, palabras clave) por categoría.
//
// Flujo de trabajo:
//   1. loadDefaultFilter(context, catName) registra un oyente sobre
//      "/defaults/zz/{catName}", que devuelve la secuencia actual del filtro.
//   2. Si esa secuencia difiere de la guardada en FilterPreferences (o si
//      forceRefresh está activo), se pide "/defaults/filters/{catName}" con
//      un ContentLoader.
//   3. ContentLoader entrega los datos a un HandlerThread de baja prioridad
//      llamado "FilterContent", donde se ejecuta ParseTask.
//   4. ParseTask lee la estructura jerárquica, la aplana en
//      whitelist / whitelistFull / whitePatterns / blacklist / words /
//      wordsUrls, las persiste vía FilterPreferences y notifica a los
//      observadores registrados.
//
// La clase es utilitaria (estática): todo el estado vive en campos static.
// ===========================================================================
public final class FilterManager {

    public interface RefreshCallback {
        void onRefresh();
    }

    // Campos estáticos:
    //   - refreshCallbacks / observers : oyentes registrados.
    //   - loadedFilters : clave "catName" → Resource sobre el que está
    //     registrado defaultsListener.
    //   - refreshTask   : tarea que se vuelve a postear en el hilo de trabajo
    //     tras guardar un filtro.
    //   - workerThread/workerLooper/workerHandler : HandlerThread de baja
    //     prioridad "FilterContent" donde se ejecuta el parseo (ver
    //     postToWorker / ParseTask).
    public static final Vector<RefreshCallback> refreshCallbacks = new Vector<>();
    /**
     * Listeners told through onFiltersChanged after a filter is saved or when a callback fails.
     * Vector gives synchronized add and remove, and notifyObservers locks the same Vector while
     * iterating, so the list cannot change during a pass.
     */
    public static final Vector<PromptDelegate> observers = new Vector<>();
    /**
     * Maps a category name to the reference that defaultsListener is attached to, so unloadFilter
     * can detach from the same reference later.
     */
    public static final HashMap<String, DatabaseReference> loadedFilters = new HashMap<>();
    /**
     * One listener instance serves every category and tells them apart by the last path segment of
     * the snapshot's reference. That segment is the category name because loadDefaultFilter
     * attaches it at /defaults/zz/{name}. Because it is a single object, unloadFilter can detach
     * it by identity.
     */
    public static final ValueEventListener defaultsListener = new ValueEventListener() {
        // Recibe la secuencia actual del filtro; si difiere de la guardada
        // (o si forceRefresh está activo), descarga el paquete completo.
        @Override
        public final void onDataChange(DataSnapshot node) {
            try {
                // Relies on appContext, which loadDefaultFilter sets before it attaches this
                // listener.
                FilterPreferences prefs = FilterPreferences.getInstance(FilterManager.appContext.getApplicationContext());
                String identifier = node.getRef().getKey();
                long parsed;
                try {
                    if(node.exists()) {
                        // The value is read through toString, so both a number and a numeric
                        // string work. Example: a node holding 12 gives parsed = 12, while a node
                        // holding abc throws NumberFormatException and falls to 0 below.
                        parsed = Long.parseLong(node.getValue() != null ? node.getValue().toString() : "0");
                    }
                    else {
                        parsed = 0;
                    }
                }
                catch(Exception ex) {
                    parsed = 0;
                }
                // Example: a stored sequence of 5 and a remote value of 7 triggers a download,
                // while a stored 5 and a remote 5 does nothing unless forceRefresh is true. A
                // missing or unparsable remote value counts as 0, so it matches only a stored 0.
                if(prefs.getFilterSequence(identifier) != parsed || FilterManager.forceRefresh) {
                    String appVersion = SyncManager.appVersion;
                    DatabaseReference resource = FirebaseDatabase.getInstance().getReference().child("/defaults/filters/" + identifier);
                    // This is a single-value read, so the full filter tree is fetched once for
                    // each detected change. The remote sequence travels in the ContentLoader so
                    // the parse can store it after the lists are saved.
                    resource.addListenerForSingleValueEvent(new ContentLoader(parsed));
                }
            }
            catch(Exception ex) {
                // Any failure here, including a null appContext, is reported to observers as a
                // change and is not passed back to Firebase.
                FilterManager.notifyObservers();
            }
        }

        @Override
        public final void onCancelled(DatabaseError info) {
            try {
                FilterManager.pingObservers();
            }
            catch(Exception ex) {
            }
        }
    };
    public static final DelayedTask refreshTask = new DelayedTask(4);
    /**
     * Application context, overwritten on every loadDefaultFilter call. The listener and ParseTask
     * read it, so both take their catch path if it is still null.
     */
    public static Context appContext = null;
    public static HandlerThread workerThread = null;
    public static Handler workerHandler = null;
    public static Looper workerLooper = null;
    /**
     * When true, every sequence callback downloads and reparses its category even if the sequence
     * is unchanged. Nothing in this class clears it.
     */
    public static boolean forceRefresh = false;

    /**
     * Runs on whatever thread calls it: the Firebase callback thread when a callback fails, or the
     * FilterContent worker after a successful parse. An exception from one observer ends the pass,
     * so observers later in the list miss that notification.
     */
    public static void notifyObservers() {
        try {
            Vector<PromptDelegate> list = FilterManager.observers;
            synchronized(list) {
                Enumeration<PromptDelegate> elements = list.elements();
                while(elements.hasMoreElements()) {
                    elements.nextElement().onFiltersChanged();
                }
            }
        }
        catch(Exception ex) {
        }
    }

    public static void pingObservers() {
        try {
            Vector<PromptDelegate> list = FilterManager.observers;
            synchronized(list) {
                Enumeration<PromptDelegate> elements = list.elements();
                while(elements.hasMoreElements()) {
                    elements.nextElement();
                }
            }
        }
        catch(Exception ex) {
        }
    }

    // Envía una ParseTask al HandlerThread de baja prioridad "FilterContent"
    // con un retardo de 1 s.
    public static void postToWorker(ParseTask task) {
        try {
            // The thread, looper and handler are created together on first use and reused for
            // every later task.
            HandlerThread thread = FilterManager.workerThread;
            if(thread == null) {
                thread = new HandlerThread("FilterContent", 10);
                FilterManager.workerThread = thread;
                // getLooper on a started HandlerThread waits until the looper exists, so the
                // Handler below is never built on a null looper.
                thread.start();
                FilterManager.workerLooper = FilterManager.workerThread.getLooper();
                FilterManager.workerHandler = new Handler(FilterManager.workerLooper);
            }
            // Each task waits 1000 ms. Tasks posted close together run one after another, in
            // posting order, on the single worker thread. If thread creation throws, the exception
            // is swallowed and the task is dropped.
            FilterManager.workerHandler.postDelayed(task, 1000);
        }
        catch(Exception ex) {
        }
    }

    // Consulta un código de instalación y entrega el resultado al
    // InstallCallback; si la consulta remota no está habilitada responde false.
    public static void fetchInstallCode(String installCode, InstallDialog.InstallCallback callback) {
        // When remoteEnabled is false, no database read happens and the callback gets false at
        // once, on the calling thread.
        if(MainActivity.remoteEnabled) {
            String appVersion = SyncManager.appVersion;
            // installCode is used as a path segment without change. A null code makes concat throw
            // NullPointerException, which this method does not catch.
            DatabaseReference resource = FirebaseDatabase.getInstance().getReference().child("/installcodes/".concat(installCode));
            // The callback is handed to BlockingSettings, which is attached as a one-time listener
            // for this read.
            resource.addListenerForSingleValueEvent(new BlockingSettings(callback));
        }
        else {
            callback.onResult(false);
        }
    }

    // Registra defaultsListener sobre la secuencia del filtro de una
    // categoría, si no estaba registrado ya.
    public static void loadDefaultFilter(Context context, String identifier) {
        try {
            // Overwritten on every call, so the stored context is whatever the latest caller
            // passed.
            appContext = context.getApplicationContext();
            // The guard keeps at most one registration per category in loadedFilters.
            if(!FilterManager.loadedFilters.containsKey(identifier)) {
                String appVersion = SyncManager.appVersion;
                DatabaseReference resource = FirebaseDatabase.getInstance().getReference().child("/defaults/zz/" + identifier);
                // This is a persistent listener. Firebase calls it with the current value soon
                // after attaching and again on each later change, so the first call already
                // compares against the stored sequence.
                resource.addValueEventListener(defaultsListener);
                // The entry is recorded only after addValueEventListener returns. If the request throws,
                // the identifier stays unrecorded and a later call tries again.
                loadedFilters.put(identifier, resource);
            }
        }
        catch(Exception ex) {
        }
    }

    // Sincroniza los filtros locales con la lista de categorías recibida:
    // elimina filtros que ya no están y carga los que faltan.
    public static void syncFilters(MainActivity activity, ArrayList list) {
        // Removals are collected first and applied after the loop. unloadFilter deletes from
        // loadedFilters, and deleting during the loop would break the live iterator.
        ArrayList toRemove = new ArrayList();
        Iterator entries = FilterManager.loadedFilters.entrySet().iterator();
        while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            String key = (String)entry.getKey();
            // indexOf uses equals, so matching is by exact, case-sensitive string. Example: with
            // loaded {a, b} and list [b, c], only a is queued for removal.
            if(list.indexOf(key) < 0) {
                toRemove.add(key);
            }
        }
        for(Object removed : toRemove) {
            FilterManager.unloadFilter(((String)removed));
        }
        // Continuing the example, c is loaded next and b is left alone because its listener is
        // already attached. A name repeated in list is loaded once if its first load succeeded,
        // because that load records it before the repeat is checked.
        Iterator names = list.iterator();
        while(true) {
            if(!names.hasNext()) {
                break;
            }
            Object name = names.next();
            // Elements are cast to String, so a non-String entry throws ClassCastException out of
            // this method. A null list throws as well.
            if(!FilterManager.loadedFilters.containsKey(((String)name))) {
                FilterManager.loadDefaultFilter(activity, ((String)name));
            }
        }
    }

    // Quita defaultsListener del filtro indicado y lo olvida.
    public static void unloadFilter(String identifier) {
        try {
            if(FilterManager.loadedFilters.containsKey(identifier)) {
                DatabaseReference resource = FilterManager.loadedFilters.get(identifier);
                // An entry stored with a null reference is still removed from the map, even though
                // there is no listener to detach.
                if(resource != null) {
                    // Only defaultsListener is detached. A ContentLoader read already in flight
                    // still completes and can still save that category.
                    resource.removeEventListener(defaultsListener);
                }
                FilterManager.loadedFilters.remove(identifier);
            }
        }
        catch(Exception ex) {
        }
    }

    // Listener de la descarga del paquete de filtros: al recibir los datos
    // envía un ParseTask al worker con la secuencia esperada.
    public static final class ContentLoader implements ValueEventListener {
        /**
         * Remote sequence that defaultsListener saw when it requested this download. It is not
         * re-read from the downloaded tree.
         */
        public final long sequence;

        public ContentLoader(long seq) {
            sequence = seq;
        }

        @Override
        public final void onDataChange(DataSnapshot node) {
            DatabaseReference resource = node.getRef();
            try {
                // The reference points at /defaults/filters/{name}, so its key is the category
                // name used in every stored entry.
                String key = resource.getKey();
                long expected = sequence;
                // source and key are assigned again after construction, so the ParseTask reads
                // exactly this snapshot and this key.
                SyncManager.PendingItem item = new SyncManager.PendingItem(node, key, expected);
                item.source = node;
                item.key = resource.getKey();
                // The task goes through postToWorker, so it runs about 1 s later on the
                // "FilterContent" thread.
                FilterManager.postToWorker(new ParseTask(item));
            }
            catch(Exception ex) {
                // A failure before posting means no parse runs for this download, but observers
                // are still told.
                FilterManager.notifyObservers();
            }
        }

        @Override
        public final void onCancelled(DatabaseError info) {
            try {
                FilterManager.pingObservers();
            }
            catch(Exception ex) {
            }
        }
    }

    // Runnable que aplana el árbol jerárquico y lo persiste fuera del hilo
    // principal de la app.
    //
    // Recursos utilizados durante el parseo:
    //   - SharedPreferences (FilterPreferences.prefs): edad configurada y
    //     blobs JSON (whitefull[key] con whitelistFull, whitepatterns[key]
    //     con whitePatterns).
    //   - Gson: para serializar whitelistFull y whitePatterns antes de
    //     almacenarlas.
    //   - FilterPreferences: persistencia de whitelist / blacklist / words /
    //     wordsUrls y de la secuencia del filtro.
    //   - FilterManager.refreshTask: se vuelve a postear en el worker al
    //     terminar.
    //
    // request.timestamp : secuencia del paquete de filtros descargado
    // request.source    : raíz del árbol con la estructura de categorías
    // request.key       : nombre de la categoría, usado como clave en los
    // persistentes
    public static final class ParseTask implements Runnable {
        public final SyncManager.PendingItem request;

        public ParseTask(SyncManager.PendingItem request2) {
            super();
            request = request2;
        }

        @Override
        public final void run() {
            String shSection = null, wSubsection = null, wpSubsection = null,
                   blSubsection = null, wordsSect = null, wordsPlusSect = null;
            // Reused for two purposes: first as the text of a section's age, later as each JSON
            // string written to SharedPreferences.
            String sequenceNullable = null;
            String category;
            long timestamp;
            FilterPreferences prefs;
            SharedPreferences sharedPrefs;
            ArrayList<String> whitelist;
            ArrayList<String> whitefull;
            ArrayList<String> whitePatterns;
            ArrayList<String> blacklist;
            ArrayList<String> words;
            ArrayList<String> wordsUrls;

            // Any exception in this block abandons the whole run before anything is saved, so a
            // partly read tree never reaches storage.
            try {
                SyncManager.PendingItem item = request;
                // Raíz del árbol recibido.
                DataSnapshot root = item.source;
                category = item.key;
                timestamp = item.timestamp;

                prefs = FilterPreferences.getInstance(appContext.getApplicationContext());
                sharedPrefs = prefs.prefs;

                // Edad configurada del menor; sin valor se toma 3.
                int age = sharedPrefs.getInt("childAge", -1);
                if(age == -1) {
                    age = 3;
                }

                // Fresh lists on each run, so nothing from an earlier parse of this category is
                // carried into these.
                whitelist = new ArrayList<String>();
                whitefull = new ArrayList<String>();
                whitePatterns = new ArrayList<String>();
                blacklist = new ArrayList<String>();
                words = new ArrayList<String>();
                wordsUrls = new ArrayList<String>();

                // With a null or childless root, the lists stay empty and are still saved below,
                // together with the new sequence.
                if(root.getValue() != null && root.getChildrenCount() > 0) {
                    // Recorre los hijos de la raíz buscando "categories".
                    Iterator<DataSnapshot> entries = root.getChildren().iterator();
                    while(entries.hasNext()) {
                        DataSnapshot elt = entries.next();
                        String name = elt.getKey();
                        // Only the child named categories is read, and every other top-level child
                        // is skipped. Each child of categories is one section handled below.
                        if(name == null || !name.equals("categories") || elt.getChildrenCount() <= 0) {
                            continue;
                        }
                        Iterator<DataSnapshot> jsonIter = elt.getChildren().iterator();

                        while (jsonIter.hasNext()) {
                            DataSnapshot jsonNode = jsonIter.next();
                            // Sections without an age child keep this false, so their locked,
                            // words and wordsplus entries always apply.
                            boolean isEmblemContent = false;

                            if (jsonNode.hasChild("age")) {
                                int sectionAge;
                                try {
                                    if (!jsonNode.exists()) {
                                        sectionAge = 3;
                                    } else {
                                        DataSnapshot ageNode = jsonNode.child("age");
                                        if (!ageNode.exists()) {
                                            sectionAge = 3;
                                        } else {
                                            if(jsonNode.getValue() != null) {
                                                sequenceNullable = ageNode.getValue().toString();
                                            }
                                            else {
                                                sequenceNullable = new StringBuilder("").append(3).toString();
                                            }
                                            // A missing age node, an unparsable value or any
                                            // exception in this block gives age 3. This is the
                                            // same default used for the configured age.
                                            sectionAge = Integer.parseInt(sequenceNullable);
                                        }
                                    }
                                }
                                catch(Exception ex) {
                                    sectionAge = 3;
                                }

                                // La sección queda permitida para la edad configurada
                                // (0 en la configuración admite cualquier edad).
                                isEmblemContent = sectionAge != 0 && (sectionAge <= age || age == 0);
                            }
                            // shared, ishared and wshared are read before the age check, so allow
                            // entries are collected from every section whatever its age.
                            if (jsonNode.hasChild("shared")) {
                                Iterator<DataSnapshot> sharedIter = jsonNode.child("shared").getChildren().iterator();
                                while(sharedIter.hasNext()) {
                                    DataSnapshot sharedValue = sharedIter.next();
                                    try {
                                        if(sharedValue.getValue() != null) {
                                            shSection = sharedValue.getValue().toString();
                                        }
                                        else {
                                            shSection = "";
                                        }
                                    }
                                    catch(Exception ex) {
                                        shSection = "";
                                    }
                                    // Values are stored as their toString text without trimming.
                                    // Empty strings are dropped, and duplicates are kept in
                                    // iteration order.
                                    if(!shSection.isEmpty()) {
                                        whitelist.add(shSection);
                                    }
                                }
                            }
                            if(jsonNode.hasChild("ishared")) {
                                Iterator<DataSnapshot> jsonIter2 = jsonNode.child("ishared").getChildren().iterator();
                                while(jsonIter2.hasNext()) {
                                    DataSnapshot iSharedValue = jsonIter2.next();
                                    try {
                                        if(iSharedValue.getValue() != null) {
                                            wSubsection = iSharedValue.getValue().toString();
                                        }
                                        else {
                                            wSubsection = "";
                                        }
                                    }
                                    catch(Exception ex) {
                                        wSubsection = "";
                                    }
                                    if(!wSubsection.isEmpty()) {
                                        // These go into the JSON string stored under whitefull
                                        // plus the category name, not through a FilterPreferences
                                        // setter.
                                        whitefull.add(wSubsection);
                                    }
                                }
                            }
                            if(jsonNode.hasChild("wshared")) {
                                Iterator<DataSnapshot> iShStep = jsonNode.child("wshared").getChildren().iterator();
                                while(iShStep.hasNext()) {
                                    DataSnapshot wSharedValue = iShStep.next();
                                    try {
                                        if(wSharedValue.getValue() != null) {
                                            wpSubsection = wSharedValue.getValue().toString();
                                        }
                                        else {
                                            wpSubsection = "";
                                        }
                                    }
                                    catch(Exception ex) {
                                        wpSubsection = "";
                                    }
                                    if(!wpSubsection.isEmpty()) {
                                        // These go into the JSON string stored under whitepatterns
                                        // plus the category name.
                                        whitePatterns.add(wpSubsection);
                                    }
                                }
                            }
                            // Las secciones permitidas para la edad no aportan
                            // bloqueos ni palabras.
                            if(isEmblemContent) {
                                continue;
                            }
                            if(jsonNode.hasChild("locked")) {
                                Iterator<DataSnapshot> stepIter = jsonNode.child("locked").getChildren().iterator();
                                while(stepIter.hasNext()) {
                                    DataSnapshot lockedValue = stepIter.next();
                                    try {
                                        if(lockedValue.getValue() != null) {
                                            blSubsection = lockedValue.getValue().toString();
                                        }
                                        else {
                                            blSubsection = "";
                                        }
                                    }
                                    catch(Exception ex) {
                                        blSubsection = "";
                                    }
                                    if(!blSubsection.isEmpty()) {
                                        // These are untrimmed like the allow lists; only words and
                                        // wordsplus below are trimmed.
                                        blacklist.add(blSubsection);
                                    }
                                }
                            }
                            if(jsonNode.hasChild("words")) {
                                Iterator<DataSnapshot> wordIter = jsonNode.child("words").getChildren().iterator();
                                while(wordIter.hasNext()) {
                                    DataSnapshot wordValue = wordIter.next();
                                    try {
                                        if(wordValue.getValue() != null) {
                                            wordsSect = wordValue.getValue().toString();
                                        }
                                        else {
                                            wordsSect = "";
                                        }
                                    }
                                    catch(Exception ex) {
                                        wordsSect = "";
                                    }
                                    // Trimmed before the empty check, so a value made only of
                                    // spaces is dropped.
                                    wordsSect = wordsSect.trim();
                                    if(!wordsSect.isEmpty()) {
                                        words.add(wordsSect);
                                    }
                                }
                            }
                            if(jsonNode.hasChild("wordsplus")) {
                                Iterator<DataSnapshot> wordPlusIter = jsonNode.child("wordsplus").getChildren().iterator();
                                while(wordPlusIter.hasNext()) {
                                    DataSnapshot wordPlusValue = wordPlusIter.next();
                                    try {
                                        if(wordPlusValue.getValue() != null) {
                                            wordsPlusSect = wordPlusValue.getValue().toString();
                                        }
                                        else {
                                            wordsPlusSect = "";
                                        }
                                    }
                                    catch(Exception ex) {
                                        wordsPlusSect = "";
                                    }
                                    wordsPlusSect = wordsPlusSect.trim();
                                    if(!wordsPlusSect.isEmpty()) {
                                        // wordsplus entries go to wordsUrls and are kept apart
                                        // from plain words.
                                        wordsUrls.add(wordsPlusSect);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch(Exception ex) {
                // Returning here saves nothing and notifies no observer.
                return;
            }
            try {
                // The whitelist is saved first. If this call throws, the run stops with nothing
                // else written, but a Gson or commit failure for whitefull is ignored and saving
                // goes on.
                prefs.setWhitelist(category, whitelist);
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    // excludeFieldsWithoutExposeAnnotation does not affect plain strings, so the
                    // list is written as a JSON array. For example, category news with entries
                    // a.com and b.org stores ["a.com","b.org"] under key whitefullnews.
                    sequenceNullable = gsonBuilder.create().toJson(whitefull);
                    // commit writes synchronously on this worker thread and finishes before the
                    // next step starts.
                    sharedPrefs.edit().putString("whitefull" + category, sequenceNullable).commit();
                }
                catch(Exception ex) {}
            }
            catch(Exception ex) {
                return;
            }

            try {
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    sequenceNullable = gsonBuilder.create().toJson(whitePatterns);
                    sharedPrefs.edit().putString("whitepatterns" + category, sequenceNullable).commit();
                }
                catch(Exception ex) {
                }
                prefs.setBlacklist(category, blacklist);
                prefs.setWords(category, words);
                prefs.setWordsUrls(category, wordsUrls);
                // The sequence is written after every list. It is recorded only once all the lists
                // for that sequence are saved, and a throw from any setter above skips both this
                // write and the notification.
                prefs.prefs.edit().putLong("filtersecuence" + category, timestamp).commit();
                try {
                    Handler handler = workerHandler;
                    if(handler != null) {
                        // Removing before posting leaves at most one queued copy of refreshTask,
                        // even when several categories finish close together. It runs on the
                        // worker thread without the 1 s delay used for parses.
                        handler.removeCallbacks(refreshTask);
                        workerHandler.post(refreshTask);
                    }
                }
                catch(Exception ex) {
                }
                // Observers are called on the FilterContent thread, not the main thread, so any
                // view work they do has to be moved to the main thread.
                notifyObservers();
            }
            catch (Exception ex) {
            }
        }
    }
}
