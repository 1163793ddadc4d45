// Stand-in for Cobblemon's entity type registrations (the real ones come from the Cobblemon mod): the NPC type cobblemon:npc.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1314;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_7923;

public final class CobblemonEntities {
    public static final class_1299<NPCEntity> NPC = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("cobblemon", "npc"),
            FabricEntityTypeBuilder.<NPCEntity>create(class_1311.field_6294, NPCEntity::new).dimensions(class_4048.method_18385(0.6f, 1.8f)).build());

    static {
        FabricDefaultAttributeRegistry.register(NPC, class_1314.method_26828());
    }

    private CobblemonEntities() {}

    // Touching the class registers the type.
    public static void register() {}
}
