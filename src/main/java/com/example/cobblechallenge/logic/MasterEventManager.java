/*
 * Runs one server-wide boss event: a temporary level-100 challenge NPC is spawned near a player,
 * either by chance through checkSpawn or directly through spawnMaster, and a shared boss bar
 * tracks its remaining resistance. Each onVictory call records the winner, pays optional points
 * and lowers currentHp. Reaching zero, or passing eventEndTime, goes through endEvent, which
 * closes all state first and then announces the end and, on defeat, hands out points and weighted
 * rare items. tick must be called once per server tick to catch timeouts and to play occasional
 * dialogue, and stopEvent dismisses the event without rewards. All state lives in the single
 * shared INSTANCE.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.registry.ModEntities;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DialogueManager;
import com.example.cobblechallenge.util.PointManager;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class MasterEventManager {
    private static final MasterEventManager INSTANCE = new MasterEventManager();
    public static MasterEventManager getInstance() { return INSTANCE; }

    private static final Random RANDOM = new Random();
    /**
     * The live master entity, null whenever no event is running; every other check starts from it.
     */
    private class_1297 currentMaster = null;
    /**
     * Remaining resistance as a percentage, 100 at spawn and clamped to 0 on defeat; the boss bar
     * shows it divided by 100.
     */
    private int currentHp = 100;
    /**
     * Wall-clock time of the last spawn, which checkSpawn uses for the global cooldown; stopEvent
     * leaves it unchanged, so the cooldown still runs after a dismissal.
     */
    private long lastEventTime = 0;
    /**
     * Set only when a dialogue line is actually shown, so the 45-second gap restarts from the last
     * line spoken.
     */
    private long lastDialogueTime = 0;
    /**
     * UUIDs of players with at least one victory in the current event; because it is a set, a
     * repeat winner gets the final rewards once.
     */
    private final Set<UUID> participants = new HashSet<>();
    /**
     * Absolute wall-clock deadline in milliseconds; passing it ends the event as not defeated.
     */
    private long eventEndTime = 0;
    /**
     * Counts ticks up to 20 so the slower checks in tick run about once per second.
     */
    private int tickCounter = 0;
    
    private final class_3213 bossBar = new class_3213(
        class_2561.method_30163("§6§lMASTER OF CHALLENGES"), 
        class_1259.class_1260.field_5782, 
        class_1259.class_1261.field_5795
    );

    /**
     * Expects one call per server tick; the server parameter is not read here.
     */
    public void tick(MinecraftServer server) {
        // High frequency (Every tick)
        if (currentMaster != null && System.currentTimeMillis() > eventEndTime) {
            // The timeout is checked on every tick, before the counter, so an expired event closes
            // without waiting for the one-second step.
            endEvent(false);
        }

        // Low frequency (Every 1 second - 20 ticks)
        tickCounter++;
        if (tickCounter < 20) return;
        tickCounter = 0;

        // Also binds the master as a ChallengeNpcEntity; an entity of any other type gets no
        // dialogue.
        if (!isEventActive() || !(currentMaster instanceof ChallengeNpcEntity master)) return;
        
        long now = System.currentTimeMillis();
        
        // Periodic NPC Dialogue
        if (now - lastDialogueTime > 45000) { // Every 45 seconds approx
            // Once 45 seconds have passed, each one-second step has a 5% chance, so a line follows
            // about 20 seconds later on average.
            if (RANDOM.nextInt(100) < 5) {
                triggerRandomDialogue(master);
            }
        }
    }

    private void triggerRandomDialogue(ChallengeNpcEntity master) {
        // Returns before lastDialogueTime is set, so while dialogue is disabled or the pool is
        // empty, tick keeps rolling every second.
        if (!CobbleChallengeConfig.enableNpcDialogue || CobbleChallengeConfig.masterDialogues.isEmpty()) return;
        
        List<String> pool = CobbleChallengeConfig.masterDialogues;
        String msg = pool.get(RANDOM.nextInt(pool.size()));
        master.showDialogue(msg, 100);
        lastDialogueTime = System.currentTimeMillis();
    }

    /**
     * Has a side effect: an expired event is closed here through endEvent, so callers such as
     * checkSpawn and onVictory see it as over at once. Otherwise the result is the master entity's
     * method_5805.
     */
    public boolean isEventActive() {
        if (currentMaster == null) return false;
        if (System.currentTimeMillis() > eventEndTime) {
            endEvent(false);
            return false;
        }
        return currentMaster.method_5805();
    }

    public void checkSpawn(class_3222 player, int streak) {
        if (!CobbleChallengeConfig.enableMasterEvent) return;
        if (isEventActive()) return;

        long now = System.currentTimeMillis();
        // The cooldown runs from the previous spawn; 30 configured minutes give a window of
        // 1,800,000 ms after lastEventTime.
        if (now - lastEventTime < CobbleChallengeConfig.masterGlobalCooldownMinutes * 60L * 1000L) return;

        // The chance in percent grows with the streak in fifths: base 1 and multiplier 2 give 1 +
        // 10/5.0*2 = 5 at streak 10, and streak 7 gives 1 + 1.4*2 = 3.8.
        double chance = CobbleChallengeConfig.masterSpawnChanceBase + (streak / 5.0 * CobbleChallengeConfig.masterSpawnChanceMultiplier);
        // nextDouble()*100 falls in [0, 100), so a chance of 100 or more always spawns.
        if (RANDOM.nextDouble() * 100 <= chance) {
            spawnMaster(player, player.method_5477().getString(), streak);
        }
    }

    /**
     * Public entry point that skips the chance and cooldown checks; a null triggerPlayerName
     * appears as Admin in the announcement.
     */
    public void spawnMaster(class_3222 player, @Nullable String triggerPlayerName, int streak) {
        if (isEventActive()) return;

        class_3218 world = player.method_51469();
        class_2338 playerPos = player.method_24515();
        
        // Find a surface spawn point nearby
        class_2338 spawnPos = findSurfacePos(world, playerPos, 20);
        // Falls back to the player's own block when ten random tries find no solid footing.
        if (spawnPos == null) spawnPos = playerPos; 

        ChallengeNpcEntity master = new ChallengeNpcEntity(ModEntities.CHALLENGE_NPC, world);
        // Centres the NPC on the block and gives it the player's yaw.
        master.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5, player.method_36454(), 0.0f);
        master.setMaster(true);
        master.setFixedLevel(100);
        master.setTemporary(true);
        
        master.method_5665(class_2561.method_43470("§6§lMASTER OF CHALLENGES"));
        master.method_5880(true);
        
        // Event state is set only if the world accepts the entity; on refusal nothing changes and
        // no cooldown starts.
        if (world.method_8649(master)) {
            currentMaster = master;
            currentHp = 100;
            lastEventTime = System.currentTimeMillis();
            // The cast makes the product long: 10 configured minutes put the end 600,000 ms after
            // spawn.
            eventEndTime = lastEventTime + ((long) CobbleChallengeConfig.masterEventDurationMinutes * 60 * 1000);
            participants.clear();
            
            bossBar.method_5408(1.0f);
            // Only players online at spawn are added here; players who join later are added by
            // onPlayerJoin.
            for (class_3222 p : player.method_5682().method_3760().method_14571()) {
                bossBar.method_14088(p);
            }
            
            // Format the message
            String msg = CobbleChallengeConfig.masterAnnouncementMessage
                    .replace("{player}", triggerPlayerName != null ? triggerPlayerName : "Admin")
                    .replace("{streak}", String.valueOf(streak))
                    .replace("{x}", String.valueOf(spawnPos.method_10263()))
                    .replace("{y}", String.valueOf(spawnPos.method_10264()))
                    .replace("{z}", String.valueOf(spawnPos.method_10260()));

            // The same text goes out twice: once through ModNetworking and once as a prefixed chat
            // line to the whole player list.
            ModNetworking.broadcastAnnouncement(msg, true, player.method_5682());
            if (player.method_5682() != null) {
                class_2561 chatMsg = class_2561.method_43470("§8[§6MCC§8] §e" + msg);
                player.method_5682().method_3760().method_43514(chatMsg, false);
            }
            
            CobbleChallengeMod.LOGGER.info("Master of Challenges spawned at {}", spawnPos);
            // Shows an opening line at once, which also starts the 45-second dialogue gap.
            triggerRandomDialogue(master); // First dialogue
        }
    }

    /**
     * Makes up to ten random picks in a square around center and returns the first whose block
     * below passes method_26212, or null if none does. Offsets run from -radius to radius-1, so
     * radius 20 covers -20..19 on each axis; y comes from the world's heightmap for that column.
     */
    private class_2338 findSurfacePos(class_3218 world, class_2338 center, int radius) {
        for (int i = 0; i < 10; i++) {
            int x = center.method_10263() + RANDOM.nextInt(radius * 2) - radius;
            int z = center.method_10260() + RANDOM.nextInt(radius * 2) - radius;
            int y = world.method_8624(class_2902.class_2903.field_13202, x, z);
            class_2338 pos = new class_2338(x, y, z);
            if (world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())) return pos;
        }
        return null;
    }

    /**
     * Counts only while the event is active; each call pays per-victory points, even to repeat
     * winners, while the participant set keeps one entry per player.
     */
    public void onVictory(class_3222 player) {
        if (!isEventActive()) return;
        
        participants.add(player.method_5667());
        
        if (CobbleChallengeConfig.enableMasterPoints) {
            PointManager.addPoints(player.method_5667(), CobbleChallengeConfig.masterPointsPerVictory);
            ServerPlayNetworking.send(player, new SyncPointsPayload(PointManager.getPoints(player.method_5667())));
            player.method_7353(class_2561.method_30163("§a§lVICTORY! §eYou earned " + CobbleChallengeConfig.masterPointsPerVictory + " Pts for damaging the Master!"), false);
        } else {
            player.method_7353(class_2561.method_30163("§a§lVICTORY! §eYou damaged the Master!"), false);
        }
        
        // With a 25% loss, four victories take 100 to 0; with 30%, the fourth goes from 10 to -20
        // and is clamped to 0.
        currentHp -= CobbleChallengeConfig.masterVictoryHpLossPercentage;
        if (currentHp <= 0) {
            currentHp = 0;
            bossBar.method_5408(0);
            // On defeat the bar is zeroed first, then endEvent hands out final rewards to all
            // participants, this player included.
            endEvent(true);
        } else {
            bossBar.method_5408(currentHp / 100f);
            ModNetworking.broadcastAnnouncement("§6The Master of Challenges is weakening! §eResistance: " + currentHp + "%", false, player.method_5682());
        }
    }

    /**
     * Brings a joining player in line with the current state: added to the boss bar while an event
     * runs, passed to method_14089 otherwise.
     */
    public void onPlayerJoin(class_3222 player) {
        if (isEventActive()) {
            bossBar.method_14088(player);
        } else {
            bossBar.method_14089(player);
        }
    }

    /**
     * Shared closing path for timeout and defeat. A null master means the event is already closed,
     * so repeated calls do nothing.
     */
    private void endEvent(boolean defeated) {
        if (currentMaster == null) return;

        class_1297 finishedMaster = currentMaster;
        MinecraftServer server = finishedMaster.method_5682();
        // Copies participants before the clear below, so the reward loop works from this event's
        // winners.
        Set<UUID> rewardRecipients = Set.copyOf(participants);

        // Close the event before any fallible side-effect, so a cleanup
        // or chat/network failure cannot leave it half-open or replay
        // rewards through another tick.
        currentMaster = null;
        currentHp = 0;
        participants.clear();
        bossBar.method_14094();

        try {
            finishedMaster.method_31472();
        } catch (RuntimeException e) {
            CobbleChallengeMod.LOGGER.error("Could not discard the closed Master entity; rewards will not be replayed", e);
        }
        // Without a server there is no announcement and no reward delivery, even for a defeat.
        if (server == null) return;

        try {
            if (defeated) {
                ModNetworking.broadcastAnnouncement("§6§lThe Master of Challenges has been defeated! §eDistributing rare rewards to all participants...", true, server);
            } else {
                ModNetworking.broadcastAnnouncement("§cThe Master of Challenges has vanished into the shadows...", false, server);
            }
        } catch (RuntimeException e) {
            CobbleChallengeMod.LOGGER.error("Could not announce Master event closure", e);
        }

        if (defeated) {
            giveFinalRewards(server, rewardRecipients);
        }
    }

    /**
     * Each recipient is handled in its own try block, so one failure is logged and the rest still
     * get their rewards. Players who are offline receive only the points, with no sync, message,
     * items or sound.
     */
    private void giveFinalRewards(MinecraftServer server, Set<UUID> rewardRecipients) {
        for (UUID uuid : rewardRecipients) {
            try {
                class_3222 player = server.method_3760().method_14602(uuid);
                if (player == null) {
                    if (CobbleChallengeConfig.enableMasterPoints) {
                        PointManager.addPoints(uuid, CobbleChallengeConfig.masterPointsDefeatReward);
                    }
                    continue;
                }
                player.method_7353(class_2561.method_30163("§6§l[Grand Reward] §6You helped defeat the Master!"), false);
                if (CobbleChallengeConfig.enableMasterPoints) {
                    PointManager.addPoints(uuid, CobbleChallengeConfig.masterPointsDefeatReward);
                    ServerPlayNetworking.send(player, new SyncPointsPayload(PointManager.getPoints(uuid)));
                    player.method_7353(class_2561.method_30163("§a§l[REWARD] §eBonus: +" + CobbleChallengeConfig.masterPointsDefeatReward + " Challenge Points!"), false);
                }
                // Each rare reward is a separate weighted roll, so the same item can be drawn more
                // than once.
                for (int i = 0; i < CobbleChallengeConfig.masterNumRareRewards; i++) {
                    giveRandomRareReward(player);
                }
                player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15195, class_3419.field_15248, 1.0f, 1.0f);
            } catch (RuntimeException e) {
                CobbleChallengeMod.LOGGER.error("Could not deliver final Master rewards to {}; event remains closed", uuid, e);
            }
        }
    }

    /**
     * Weighted pick: weights 3 and 1 give a total of 4; rolls 0 to 2 select the first entry and
     * roll 3 the second. The quantity is uniform in minQty..maxQty, so 1 and 3 give 1 +
     * nextInt(3); if maxQty is not above minQty, it is exactly minQty.
     */
    private void giveRandomRareReward(class_3222 player) {
        List<CobbleChallengeConfig.MasterReward> pool = CobbleChallengeConfig.masterRareRewards;
        if (pool.isEmpty()) return;
        
        long totalWeight = 0;
        for (var r : pool) totalWeight += r.weight;
        
        // Guards nextLong, which needs a positive bound, for the case where all weights are zero
        // or negative.
        if (totalWeight <= 0) return;

        long roll = RANDOM.nextLong(totalWeight);
        long currentWeight = 0;
        for (var r : pool) {
            currentWeight += r.weight;
            if (roll < currentWeight) {
                int qty = r.minQty + (r.maxQty > r.minQty ? RANDOM.nextInt(r.maxQty - r.minQty + 1) : 0);
                class_2960 id = class_2960.method_60654(r.id);
                class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), qty);
                
                // An id whose item resolves to class_1802.field_8162 is treated as an invalid
                // entry.
                if (stack.method_7909() != class_1802.field_8162) {
                    // What the inventory call does not take goes to method_7328 instead.
                    if (!player.method_31548().method_7394(stack) || !stack.method_7960()) {
                        player.method_7328(stack, true);
                    }
                    player.method_7353(class_2561.method_30163("§7- Received: §e" + qty + "x " + r.name), false);
                } else {
                    // An invalid entry passes the roll on to the next reward
                    CobbleChallengeMod.LOGGER.error("Invalid item reward ID detected in config: {}", r.id);
                    // Because currentWeight already exceeds roll, the next entry is taken whatever
                    // its weight; if the invalid entry is the last one, nothing is given.
                    continue;
                }
                break;
            }
        }
    }

    /**
     * Admin dismissal: discards the master and clears dialogue, the boss bar and participants
     * without paying rewards, then always broadcasts a chat notice, even when no event was
     * running. lastEventTime and eventEndTime keep their values.
     */
    public void stopEvent(MinecraftServer server) {
        if (currentMaster != null) {
            currentMaster.method_31472();
            currentMaster = null;
        }
        DialogueManager.clearAll();
        bossBar.method_14094();
        participants.clear();
        currentHp = 0;

        server.method_3760().method_43514(class_2561.method_43470("§8[§6MCC§8] §cThe Master of Challenges has been dismissed.").method_27692(class_124.field_1061), false);
    }
}
