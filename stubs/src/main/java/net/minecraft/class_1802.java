// Stand-in for the game's Items (net.minecraft, real one in the game): AIR and the vanilla items the mod names.
package net.minecraft;

public final class class_1802 {
    // AIR
    public static final class_1792 field_8162 = register("air");
    // NETHER_STAR
    public static final class_1792 field_8137 = register("nether_star");
    // CHEST
    public static final class_1792 field_8106 = register("chest");

    private class_1802() {
    }

    private static class_1792 register(String path) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), new class_1792());
    }

    // loads this class, so the items above are registered (called by class_7923)
    static void bootstrap() {
    }
}
