/*
 * Decides whether a player may challenge a target at a requested team level, using the target's
 * fixed level, a shared world and a distance limit.
 */
package com.example.cobblechallenge.util;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.example.cobblechallenge.command.ModCommands;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

/** Fixed-party eligibility for challenging an NPC. */
public final class ChallengeNpcRules {
    private ChallengeNpcRules() {}

    /** Fixed team level, 0 for any level, or -1 for an invalid target. */
    public static int fixedLevel(class_1297 entity) {
        if (entity == null || entity.method_31481()) return -1;
        if (entity instanceof ChallengeNpcEntity npc) {
            return npc.isTemporary() || npc.isMaster() ? -1 : npc.getFixedLevel();
        }
        if (entity instanceof NPCEntity npc && npc.getNpc() != null) {
            // Other NPCs are looked up by their class identifier string, and a class missing from
            // the table gives -1, so it cannot be challenged.
            return ModCommands.NPC_CLASS_TO_LEVEL.getOrDefault(npc.getNpc().getResourceIdentifier().toString(), -1);
        }
        return -1;
    }

    public static boolean canChallenge(class_3222 player, class_1297 entity, int level) {
        int fixed = fixedLevel(entity);
        // Level must be one of 10, 20 and so on up to 100, and a target fixed at 0 accepts any of
        // them. A target fixed at 50 allows only 50, one fixed at 0 allows 30, and 55 always
        // fails.
        return fixed >= 0 && level >= 10 && level <= 100 && level % 10 == 0
            && (fixed == 0 || fixed == level)
            && entity.method_37908() == player.method_37908()
            && player.method_5858(entity) <= 64.0;
    }
}
