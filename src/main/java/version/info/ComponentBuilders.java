package version.info;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import app.heartbeat.DelayedAction;

public final class ComponentBuilders {

    public interface ContextNameProvider<T> {
        String provideName(Context context);
    }

    /**
     * Builds a component that provides a fixed LibraryVersion and has no dependencies. A null
     * version throws here, at build time.
     */
    public static Component<?> createVersionComponent(String libraryName, String version) {
        LibraryVersionEntry entry = new LibraryVersion(libraryName, version);
        DelayedAction cb = new DelayedAction(entry, 15);
        // A set component: every registered version joins the set of LibraryVersionEntry.
        return Component.intoSetBuilder(LibraryVersionEntry.class).factory(cb).build();
    }

    /**
     * Builds a component whose version string comes from libProvider when the component is
     * created. Context is its only required dependency.
     */
    public static Component<?> createContextComponent(String libraryName, ContextNameProvider<Context> libProvider) {
        // Kind 0 selects the LibraryVersion branch of ActionCallback.create. Context is the only
        // required dependency; a component may not require a type it also provides.
        ActionCallback cb = new ActionCallback(0, libraryName, libProvider);
        return Component.intoSetBuilder(LibraryVersionEntry.class).add(Dependency.required(Context.class)).factory(cb).build();
    }
}
