/*
 * Defines an NPC that cannot be damaged and that, when a player uses it with the main hand, reads
 * that player's Spire run from SpireHandler by UUID and sends it to that player as a
 * SpireStatusPayload. The constructor sets its flags and custom name once, so every instance
 * starts the same way. Nothing is changed here; the interaction only reports state that
 * SpireHandler keeps.
 */
package com.example.cobblechallenge.entity;

import com.example.cobblechallenge.logic.SpireHandler;
import com.example.cobblechallenge.network.SpireStatusPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Invulnerable Spire guide. Interacting with it sends the player's Spire status
 * from the server to the client.
 */
public class SpireNpcEntity extends class_1314 {

    public SpireNpcEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        // Each flag is set once at construction, so every spawned keeper is set up the same way
        // before it ticks.
        super(entityType, world);
        this.method_5684(true);
        this.method_5665(class_2561.method_43470("§d[The Spire Keeper]"));
        this.method_5880(true);
        this.method_5971();
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Calls with the field_9236 flag set or with the off hand fall through to the parent
        // behaviour instead of sending anything.
        if (this.method_37908().field_9236 || hand != class_1268.field_5808) {
            return super.method_5992(player, hand);
        }
        // A player that is not a class_3222 gets no payload but still gets field_5812.
        if (player instanceof class_3222 sp) {
            int floor = SpireHandler.getCurrentFloor(sp.method_5667());
            boolean active = SpireHandler.hasActiveRun(sp.method_5667());
            int best = SpireHandler.getBestFloor(sp.method_5667());
            // The payload pairs the run state with this entity's method_5628 value and the
            // perk-pending flag.
            ServerPlayNetworking.send(sp, new SpireStatusPayload(active, floor, best, this.method_5628(),
                    SpireHandler.perkPending(sp.method_5667())));
        }
        return class_1269.field_5812;
    }

    /**
     * These overrides return false for method_5810 and for method_5643 with any source and amount,
     * and leave method_5697 with no effect.
     */
    @Override public boolean method_5810() { return false; }
    @Override public boolean method_5643(class_1282 source, float amount) { return false; }
    @Override public void method_5697(class_1297 entity) { }

    /**
     * Uses a higher base of 100.0 for field_23716 than the draft NPC's 20.0.
     */
    public static class_5132.class_5133 createMobAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 100.0D)
                .method_26868(class_5134.field_23719, 0.2D);
    }
}
