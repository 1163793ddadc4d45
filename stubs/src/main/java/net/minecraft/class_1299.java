// Stand-in for the game's EntityType (net.minecraft, real one in the game): creates entities of one kind; registered by id.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1531> field_6131 = register("armor_stand", class_1531::new, 0.5f, 1.975f); // ARMOR_STAND
    public static final class_1299<class_1542> field_6052 = register("item", class_1542::new, 0.25f, 0.25f);        // ITEM
    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6f, 1.8f);                   // PLAYER: not created by its type

    private final class_4049<T> factory;
    final class_1311 spawnGroup;
    final class_4048 dimensions;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
    }

    private static <T extends class_1297> class_1299<T> register(String path, class_4049<T> factory, float width, float height) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", path),
                new class_1299<>(factory, class_1311.field_17715, class_4048.method_18385(width, height)));
    }

    // create (null for a type that cannot be created this way)
    public T method_5883(class_1937 world) { return factory == null ? null : factory.create(this, world); }

    @Override
    public String toString() { return "EntityType[" + class_7923.field_41177.method_10221(this) + "]"; }

    // EntityType.EntityFactory
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
