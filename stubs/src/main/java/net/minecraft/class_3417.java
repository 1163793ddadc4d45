// Stand-in for the game's SoundEvents (net.minecraft, real one in the game): the vanilla sounds the mod plays.
package net.minecraft;

public final class class_3417 {
    // ENTITY_EXPERIENCE_ORB_PICKUP
    public static final class_3414 field_14627 = register("entity.experience_orb.pickup");
    // ENTITY_PLAYER_LEVELUP
    public static final class_3414 field_14709 = register("entity.player.levelup");
    // UI_TOAST_CHALLENGE_COMPLETE
    public static final class_3414 field_15195 = register("ui.toast.challenge_complete");

    private class_3417() {
    }

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    // loads this class, so the sounds above are registered (called by class_7923)
    static void bootstrap() {
    }
}
