/*
 * Registers three NPC entity types, under IDs built from cobble_challenge and challenge_npc,
 * draft_npc or spire_npc. All three share one category constant and 0.6 by 1.8 dimensions, and
 * registerEntities then attaches each type's default attributes. The registration calls sit in
 * static field initializers, so they run when the class is first initialized.
 */
package com.example.cobblechallenge.registry;

import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.entity.DraftNpcEntity;
import com.example.cobblechallenge.entity.SpireNpcEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_7923;

public class ModEntities {
    public static final class_1299<ChallengeNpcEntity> CHALLENGE_NPC = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("cobble_challenge", "challenge_npc"), FabricEntityTypeBuilder.create(class_1311.field_6294, ChallengeNpcEntity::new).dimensions(class_4048.method_18385(0.6f, 1.8f)).build());
    public static final class_1299<DraftNpcEntity> DRAFT_NPC = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("cobble_challenge", "draft_npc"), FabricEntityTypeBuilder.create(class_1311.field_6294, DraftNpcEntity::new).dimensions(class_4048.method_18385(0.6f, 1.8f)).build());
    public static final class_1299<SpireNpcEntity> SPIRE_NPC = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("cobble_challenge", "spire_npc"), FabricEntityTypeBuilder.create(class_1311.field_6294, SpireNpcEntity::new).dimensions(class_4048.method_18385(0.6f, 1.8f)).build());
    /**
     * Reading the static fields here forces class initialization first, so each type is already
     * registered before its attribute set, taken from its own entity class, is attached.
     */
    public static void registerEntities() { FabricDefaultAttributeRegistry.register(CHALLENGE_NPC, ChallengeNpcEntity.createMobAttributes()); FabricDefaultAttributeRegistry.register(DRAFT_NPC, DraftNpcEntity.createMobAttributes()); FabricDefaultAttributeRegistry.register(SPIRE_NPC, SpireNpcEntity.createMobAttributes()); }
}
