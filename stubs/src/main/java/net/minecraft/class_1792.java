// Stand-in for the game's Item (net.minecraft, real one in the game): an item kind, known by its registry id.
package net.minecraft;

public class class_1792 implements class_1935 {
    public class_1792() {
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    // getMaxCount
    public int method_7882() {
        return 64;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
