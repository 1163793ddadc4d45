// Stand-in for the game's RegistryEntry (net.minecraft, real one in the game): a holder of a registry value.
package net.minecraft;

public interface class_6880<T> {
    // value
    T comp_349();

    // of: a direct entry
    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }
}
