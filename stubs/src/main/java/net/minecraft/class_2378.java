// Stand-in for the game's Registry (net.minecraft, real one in the game): ids mapped to game objects.
package net.minecraft;

import java.util.Set;

public interface class_2378<T> {
    // register
    @SuppressWarnings("unchecked")
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_2370<V>) registry).add(id, entry);
        return entry;
    }

    // get (null, or the default entry, for an unknown id)
    T method_10223(class_2960 id);

    // containsId
    boolean method_10250(class_2960 id);

    // getId (null for an unregistered entry)
    class_2960 method_10221(T entry);

    // getIds
    Set<class_2960> method_10235();
}
