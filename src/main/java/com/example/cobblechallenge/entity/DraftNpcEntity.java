/*
 * Defines a mob that looks at nearby players and, when a player uses it with the main hand in a
 * world whose field_9236 flag is false, passes that player and the NPC itself to
 * DraftHandler.startDraft.
 */
package com.example.cobblechallenge.entity;

import com.example.cobblechallenge.logic.DraftHandler;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/** Draft Coordinator NPC; interacting with it starts a Draft on the server. */
public class DraftNpcEntity extends class_1314 {
    public DraftNpcEntity(class_1299<? extends class_1314> entityType, class_1937 world) { super(entityType, world); }

    @Override
    protected void method_5959() {
        // Registers a class_1361 at priority 1 that targets class_1657 instances within 8.0f.
        this.field_6201.method_6277(1, new class_1361(this, class_1657.class, 8.0f));
    }

    public static class_5132.class_5133 createMobAttributes() {
        // Uses a base of 20.0 for field_23716 and 0.2 for field_23719.
        return class_1314.method_26828().method_26868(class_5134.field_23716, 20.0).method_26868(class_5134.field_23719, 0.2);
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // The class_3222 cast is reached only on this branch, and field_5812 is returned on every
        // path.
        if (!player.method_37908().field_9236 && hand == class_1268.field_5808)
            DraftHandler.startDraft((class_3222)player, this);
        return class_1269.field_5812;
    }

    @Override
    public boolean method_5655() { return true; }

    @Override
    public boolean method_17326() { return true; }
}
