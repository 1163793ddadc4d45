// Stand-in for the game's EntityModelLayers (net.minecraft, real one in the game): the player layer only.
package net.minecraft;

public class class_5602 {
    public static final class_5601 field_27577 = new class_5601(class_2960.method_60655("minecraft", "player"), "main");

    private class_5602() {}
}
