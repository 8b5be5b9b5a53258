package version.info;

import android.content.Context;

import chars.CharClassifier;

import components.ComponentDef;
import components.QualifiedType;
import components.SessionHost;

import app.heartbeat.DelayedAction;

import java.util.HashSet;

public final class ComponentBuilders {

    public interface ContextNameProvider<T> {
        String provideName(Context context);
    }

    /**
     * Builds a component that provides a fixed LibraryVersion and has no dependencies. A null
     * version throws here, at build time.
     */
    public static ComponentDef<?> createVersionComponent(String libraryName, String version) {
        LibraryVersionEntry entry = new LibraryVersion(libraryName, version);
        HashSet interfaces = new HashSet<>();
        HashSet dependencies = new HashSet<>();
        HashSet directInterfaces = new HashSet<>();
        interfaces.add(QualifiedType.of(LibraryVersionEntry.class));
        DelayedAction cb = new DelayedAction(entry, 15);
        HashSet interfacesCopy = new HashSet<>(interfaces);
        HashSet dependenciesCopy = new HashSet<>(dependencies);
        // Copies of the local sets are passed, so later changes to the locals do not reach the
        // definition.
        return new ComponentDef(null, interfacesCopy, dependenciesCopy, 0, 1, cb, directInterfaces);
    }

    /**
     * Builds a component whose version string comes from libProvider when the component is
     * created. Context is its only required dependency.
     */
    public static ComponentDef<?> createContextComponent(String libraryName, ContextNameProvider<Context> libProvider) {
        Class<?>[] directInterfaces = new Class[0];

        HashSet interfaces = new HashSet<>();
        HashSet dependencies = new HashSet<>();
        HashSet directInterfacesSet = new HashSet<>();

        interfaces.add(QualifiedType.of(LibraryVersionEntry.class));

        for (Class<?> direct : directInterfaces) {
            CharClassifier.checkNotNull(direct, "Null interface");
            interfaces.add(QualifiedType.of(direct));
        }

        SessionHost dep = SessionHost.required(Context.class);
        // A component may not require a type it also provides.
        if (interfaces.contains(dep.type)) {
            throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
        }

        dependencies.add(dep);

        // Kind 0 selects the LibraryVersion branch of createComponent.
        ActionCallback cb = new ActionCallback(0, libraryName, libProvider);

        HashSet interfacesCopy = new HashSet<>(interfaces);
        HashSet dependenciesCopy = new HashSet<>(dependencies);

        return new ComponentDef<>(null, interfacesCopy, dependenciesCopy, 0, 1, cb, directInterfacesSet);
    }
}
