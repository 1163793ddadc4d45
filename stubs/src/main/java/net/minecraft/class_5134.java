// Stand-in for the game's EntityAttributes (net.minecraft, real one in the game): the attributes the mod's NPCs set.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = class_6880.method_40223(new class_1320("attribute.name.generic.max_health")); // GENERIC_MAX_HEALTH
    public static final class_6880<class_1320> field_23719 = class_6880.method_40223(new class_1320("attribute.name.generic.movement_speed")); // GENERIC_MOVEMENT_SPEED

    private class_5134() {}
}
