// Stand-in for the game's TrackedData (net.minecraft, real one in the game): the key of one synced entity value.
package net.minecraft;

public final class class_2940<T> {
    final int id;
    final class_2941<T> handler;

    class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    @Override
    public String toString() { return "TrackedData{id=" + id + "}"; }
}
