// Stand-in for the game's TrackedDataHandlerRegistry (net.minecraft, real one in the game): the handlers for plain values.
package net.minecraft;

public final class class_2943 {
    public static final class_2941<Integer> field_13327 = new class_2941<>() {}; // INTEGER
    public static final class_2941<Boolean> field_13323 = new class_2941<>() {}; // BOOLEAN

    private class_2943() {}
}
