// Stand-in for Cobblemon's NPCClass (the real one comes from the Cobblemon mod): an NPC preset known by its id.
package com.cobblemon.mod.common.api.npc;

import net.minecraft.class_2960;

public final class NPCClass {
    private final class_2960 id;

    public NPCClass(class_2960 id) {
        this.id = id;
    }

    public class_2960 getResourceIdentifier() {
        return id;
    }
}
