// Stand-in for the game's Registries (net.minecraft, real one in the game): the item, entity type and sound registries.
package net.minecraft;

public final class class_7923 {
    // ITEM: unknown ids give AIR
    public static final class_7922<class_1792> field_41178 = new class_2370<>("item", class_2960.method_60655("minecraft", "air"));
    // ENTITY_TYPE
    public static final class_7922<class_1299<?>> field_41177 = new class_2370<>("entity_type", null);
    // SOUND_EVENT
    public static final class_2378<class_3414> field_41172 = new class_2370<>("sound_event", null);

    static {
        // the vanilla entries register themselves when their holders load
        class_1802.bootstrap();
        class_3417.bootstrap();
    }

    private class_7923() {
    }
}
