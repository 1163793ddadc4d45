// Stand-in for the game's SimpleRegistry (net.minecraft, real one in the game): a map registry, optionally with a default id.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2370<T> implements class_7922<T> {
    private final String name;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    // defaultId may be null: unknown ids then give null
    public class_2370(String name, class_2960 defaultId) {
        this.name = name;
        this.defaultId = defaultId;
    }

    /**
     * Entries can be added here at any time, whereas the game's registry throws once it is frozen.
     */
    public void add(class_2960 id, T entry) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + name);
        }
        if (ids.containsKey(entry)) {
            throw new IllegalStateException("Adding duplicate value '" + entry + "' to registry " + name);
        }
        byId.put(id, entry);
        ids.put(entry, id);
    }

    @Override
    public T method_10223(class_2960 id) {
        T entry = id == null ? null : byId.get(id);
        return entry != null || defaultId == null ? entry : byId.get(defaultId);
    }

    @Override
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public class_2960 method_10221(T entry) {
        class_2960 id = ids.get(entry);
        return id != null ? id : defaultId;
    }

    @Override
    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
