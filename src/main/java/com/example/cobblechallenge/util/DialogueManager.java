/*
 * Shows a text bubble above an entity for a given number of ticks. showDialogue spawns a named
 * helper entity and schedules its removal, and tick, called once per server tick, advances a
 * counter and removes bubbles that are due. The list and the counter are plain static fields
 * shared by all three methods, and no locking is used.
 */
package com.example.cobblechallenge.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

public class DialogueManager {
    private record ScheduledRemoval(class_1297 anchor, class_1531 bubble, long removeAtTick) {}

    private static final List<ScheduledRemoval> pendingRemovals = new ArrayList<>();
    private static long serverTicks = 0;

    public static void tick() {
        serverTicks++;
        if (pendingRemovals.isEmpty()) return;
        Iterator<ScheduledRemoval> it = pendingRemovals.iterator();
        while (it.hasNext()) {
            ScheduledRemoval entry = it.next();
            // A bubble is kept only while its deadline lies ahead, both entities are alive and
            // they are in the same world. Otherwise it is removed now, so a bubble whose anchor
            // dies goes away on the next tick.
            if (serverTicks < entry.removeAtTick()
                && entry.bubble().method_5805()
                && entry.anchor().method_5805()
                && entry.anchor().method_37908() == entry.bubble().method_37908()) continue;
            if (entry.bubble() != null && entry.bubble().method_5805()) entry.bubble().method_31472();
            it.remove();
        }
    }

    public static void clearAll() {
        for (ScheduledRemoval entry : pendingRemovals) {
            if (entry.bubble() != null && entry.bubble().method_5805()) entry.bubble().method_31472();
        }
        pendingRemovals.clear();
    }

    public static void showDialogue(class_1297 anchor, String message, int durationTicks) {
        if (anchor == null || message == null || durationTicks <= 0 || !(anchor.method_37908() instanceof class_3218 world) || !anchor.method_5805()) return;
        class_1531 bubble = new class_1531(class_1299.field_6131, world);
        bubble.method_5665(class_2561.method_43470("§f" + message));
        bubble.method_5880(true);
        bubble.method_5648(true);
        bubble.method_5684(true);
        bubble.method_5875(true);
        bubble.method_5803(true);
        class_243 pos = anchor.method_19538().method_1031(0D, 0.5D, 0D);
        bubble.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, 0F, 0F);
        if (world.method_8649(bubble)) {
            // The removal is scheduled only if spawning succeeded. Shown at serverTicks 100 with a
            // duration of 60, the bubble is removed on the tick that brings the counter to 160.
            pendingRemovals.add(new ScheduledRemoval(anchor, bubble, serverTicks + durationTicks));
        }
    }
}
