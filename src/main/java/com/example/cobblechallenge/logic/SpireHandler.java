/*
 * Runs Spire runs, keeping one session per player UUID in a concurrent map. startNewRun either
 * creates a session or resumes an existing one, then calls startNextFloor. startNextFloor builds
 * and registers a per-player NPC trainer, records the challenge with BattleHandler, and starts a
 * single battle. onFloorCleared advances the floor, submits the score, pays boss points, heals the
 * party partway and may offer a perk that choosePerk resolves. endRun removes the session, submits
 * the final cleared floor, unregisters the trainer and fully heals the party. Any failure while
 * starting a floor ends the run as abandoned.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.entity.SpireNpcEntity;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.TeamGenerator;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class SpireHandler {
    /**
     * One session per player UUID; a player is in a run exactly while a key exists here.
     */
    private static final Map<UUID, SpireSession> activeSessions = new ConcurrentHashMap<>();

    public static boolean hasActiveRun(UUID uuid) {
        return activeSessions.containsKey(uuid);
    }

    public static int getCurrentFloor(UUID uuid) {
        SpireSession session = activeSessions.get(uuid);
        return session != null ? session.getCurrentFloor() : 0;
    }

    public static int getBestFloor(UUID uuid) {
        return SpireLeaderboard.getBestFloor(uuid);
    }

    public static void startNewRun(class_3222 player, class_1297 npcEntity) {
        try {
            // These checks short-circuit, so releaseSelectionForOtherMode runs only when the
            // config, challenge check and earlier tests have passed. Every failure, including a
            // wrong or removed NPC, shows the same message.
            if (!CobbleChallengeConfig.enableSpire || BattleHandler.hasActiveChallenge(player)
                    || !DraftHandler.releaseSelectionForOtherMode(player)
                    || !(npcEntity instanceof SpireNpcEntity)
                    || npcEntity.method_31481() || npcEntity.method_37908() != player.method_37908()
                    || player.method_5858(npcEntity) > 64) {
                player.method_7353(
                        class_2561.method_30163("§cFinish your current challenge before starting a Spire battle."), false);
                return;
            }
            // An existing session is resumed at its current floor rather than restarted, unless a
            // perk choice is still waiting.
            if (hasActiveRun(player.method_5667())) {
                SpireSession session = activeSessions.get(player.method_5667());
                if (session.isPerkPending() && CobbleChallengeConfig.enableSpirePerks) {
                    player.method_7353(class_2561.method_43470("§eChoose your Spire bonus before continuing."), false);
                    return;
                }
                startNextFloor(player, session, npcEntity);
                return;
            }

            // Heal all Pokemon before starting
            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            // The party is fully healed only when a run is created, not when one is resumed.
            for (int i = 0; i < party.size(); i++) {
                Pokemon p = party.get(i);
                if (p != null) {
                    p.heal();
                }
            }

            // The session is stored before the first floor starts, because startNextFloor returns
            // early unless this exact session is the one in the map.
            SpireSession session = new SpireSession(player.method_5667());
            activeSessions.put(player.method_5667(), session);
            player.method_7353(class_2561.method_30163("§d⚔ Welcome to the Infinite Spire. ⚔"), false);

            startNextFloor(player, session, npcEntity);

        } catch (Exception e) {
            player.method_7353(class_2561.method_30163("§c[Spire Error API] " + e.toString()), false);
        }
    }

    public static void endRun(class_3222 player, boolean abandoned) {
        // Removing first makes a second call for the same player do nothing, since the session
        // will then be null.
        SpireSession session = activeSessions.remove(player.method_5667());

        if (session != null) {
            // This is one less than the current floor, so ending on floor 1 reports 0. A score
            // already submitted by onFloorCleared is not lowered, because submitScore only raises
            // a best.
            int finalFloor = session.getClearedFloor();
            // Submit score
            SpireLeaderboard.submitScore(player.method_5667(), finalFloor);

            if (abandoned) {
                player.method_7353(class_2561.method_43470("§cYou abandoned your Spire run at floor " + finalFloor + "."), false);
            } else {
                player.method_7353(class_2561.method_43470("§cYour Spire run has ended at floor " + finalFloor + "!"), false);
            }

            // Cleanup API Trainer
            RCTApi api = RCTApi.getInstance("cobble_challenge");
            String trainerId = "spire_npc_" + player.method_5667().toString();
            try {
                // Unregistering can fail if no trainer was registered; the error is ignored so
                // cleanup continues to the heal.
                api.getTrainerRegistry().unregisterById(trainerId);
            } catch (Exception ignored) {

            }

            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < party.size(); i++) {
                Pokemon p = party.get(i);
                if (p != null) {
                    p.heal();
                }
            }
        }
    }

    public static void startNextFloor(class_3222 player, SpireSession session, class_1297 npcEntity) {
        try {
            // Returns without a message if a challenge is running or the passed session is no
            // longer the player's live one, so a stale session object cannot start a battle.
            if (BattleHandler.hasActiveChallenge(player) || activeSessions.get(player.method_5667()) != session) {
                return;
            }
            int floor = session.getCurrentFloor();
            // The level is two per floor plus 10 plus risk levels, capped at 100. For example,
            // floor 1 gives 12, floor 5 with risk 5 gives 25, and floor 45 gives 100. The long
            // arithmetic keeps large floors from overflowing before the cap.
            int targetLevel = (int) Math.min(100L, floor * 2L + 10L + session.getRiskLevels());
            // Every fifth floor is a boss floor, such as 5, 10 and 15.
            boolean isBoss = floor > 0 && floor % 5 == 0;

            // Build Trainer
            if (isBoss) {
                player.method_7353(class_2561.method_43470("§c§l--- BOSS FLOOR " + floor + " ---"), false);
            } else {
                player.method_7353(class_2561.method_43470("§d--- SPIRE FLOOR " + floor + " ---"), false);
            }

            RCTApi api = RCTApi.getInstance("cobble_challenge");
            String trainerId = "spire_npc_" + player.method_5667().toString();

            TrainerBag bag = new TrainerBag();
            Pokemon[] team = TeamGenerator.generateRandomTeam(targetLevel, isBoss, true);
            if (session.getRewardBonus() > 0) {
                // The EV value steps with each 25 points of bonus: a bonus of 25 gives 42 and 100
                // gives 168, applied to HP and both defences. The heal afterwards lets current HP
                // match the raised maximum.
                int ev = (session.getRewardBonus() / 25) * 42;
                for (Pokemon p : team) {
                    p.getEvs().set(Stats.HP, ev);
                    p.getEvs().set(Stats.DEFENCE, ev);
                    p.getEvs().set(Stats.SPECIAL_DEFENCE, ev);
                    p.heal();
                }
            }
            // Gimmicks are based on the same target level, so from level 50 up the team may get
            // Mega/Z, Tera or Dynamax.
            TrainerNPC.GimmicksMap gimmicks = ShowdownBridge.createGimmicks(team, targetLevel, bag);

            String trainerName = isBoss ? "§c§l[Spire Boss]" : "§d[Spire Keeper]";
            TrainerNPC npcTrainerObj = new TrainerNPC(Text.literal(trainerName), team, gimmicks, bag, new RCTBattleAI(),
                    (class_1309) npcEntity);

            // Need to make sure registering NPC takes a new ID or cleanly overrides
            try {
                // The trainer id is fixed per player, so any previous floor's trainer is removed
                // before the new one is registered under the same id; a failure here is ignored.
                api.getTrainerRegistry().unregisterById(trainerId);
            } catch (Exception ignored) {

            }
            api.getTrainerRegistry().registerNPC(trainerId, npcTrainerObj);

            Trainer apiPlayerTrainer = api.getTrainerRegistry().getById(player.method_5845(), Trainer.class);
            // The player trainer is registered once and reused on later floors.
            if (apiPlayerTrainer == null) {
                apiPlayerTrainer = api.getTrainerRegistry().registerPlayer(player.method_5845(), player);
            }

            player.method_7353(class_2561.method_30163("§aVS " + trainerName + " (Lv " + targetLevel + ")"), false);

            BattleHandler.ChallengeInfo info = new BattleHandler.ChallengeInfo(
                    targetLevel, -1, trainerId, false, null, false, true, false, false, false, null, true);
            // The challenge is recorded before the battle starts, so it is already in place when
            // the battle begins.
            BattleHandler.registerActiveSpireChallenge(player.method_5667(), info);

            boolean started = api.getBattleManager().startSingle(
                    apiPlayerTrainer,
                    npcTrainerObj,
                    new BattleRules.Builder().withMaxItemUses(0).build());

            // If the battle does not start, the recorded challenge is cleared and the run ends as
            // abandoned, which also submits the score and heals.
            if (!started) {
                player.method_7353(class_2561.method_30163("§cFailed to start Spire battle."), false);
                BattleHandler.clearSpireChallenge(player);
                endRun(player, true);
            }

        } catch (Exception e) {
            // Any exception while building or starting the floor ends the run as abandoned after
            // clearing the challenge, so no half-started run is left in the map.
            BattleHandler.clearSpireChallenge(player);
            endRun(player, true);
            CobbleChallengeMod.LOGGER.error("Failed to start Spire floor", e);
            player.method_7353(class_2561.method_30163("§c[Spire Logic Error] " + e.toString()), false);
        }
    }

    public static void onFloorCleared(class_3222 player) {
        SpireSession session = activeSessions.get(player.method_5667());
        if (session == null)
            return;
        // The floor just fought is captured before the increment and submitted as the score, so
        // clearing floor 3 records 3 and the next start fights floor 4.
        int previousFloor = session.getCurrentFloor();
        session.incrementFloor();
        SpireLeaderboard.submitScore(player.method_5667(), previousFloor);

        boolean isBoss = previousFloor > 0 && previousFloor % 5 == 0;
        if (isBoss) {
            player.method_7353(class_2561.method_43470("§a§lYou cleared Boss Floor " + previousFloor + "!"), false);
            if (CobbleChallengeConfig.enableSpirePoints) {
                // Points are (500 + 20 × floor) scaled by the reward bonus percent. For example,
                // floor 5 with no bonus gives 600, and floor 10 with a bonus of 25 gives 700 × 125
                // / 100 = 875. The result is capped at Integer.MAX_VALUE.
                int rewardPoints = (int) Math.min(Integer.MAX_VALUE,
                        (500L + previousFloor * 20L) * (100L + session.getRewardBonus()) / 100L);
                PointManager.addPoints(player.method_5667(), rewardPoints);
                int points = PointManager.getPoints(player.method_5667());
                ServerPlayNetworking.send(player, new SyncPointsPayload(points));
                player.method_7353(
                        class_2561.method_43470(
                                "§6§lBoss Defeated! You earned " + rewardPoints
                                        + " Challenge Points! §7(Total: " + points + ")"),
                        false);
            }
        } else {
            player.method_7353(class_2561.method_43470("§aYou cleared Floor " + previousFloor + "!"), false);
        }

        // Heal back a fraction of their max HP
        var party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            Pokemon p = party.get(i);
            if (p != null) {
                int maxHp = p.getMaxHealth();
                int currentHp = p.getCurrentHealth();
                // Only heal alive Pokemon
                if (currentHp > 0 && currentHp < maxHp) {
                    int healAmount = (int) (maxHp * (session.getRecoveryPercent() / 100f));
                    p.setCurrentHealth(Math.min(maxHp, currentHp + healAmount));
                }
            }
        }
        player.method_7353(
                class_2561.method_43470("§dYour Pokémon recovered " + session.getRecoveryPercent() + "% of their Max HP."),
                false);
        // A perk is offered only after a boss floor and only with perks enabled; startNewRun then
        // refuses to continue until it is chosen.
        if (isBoss && CobbleChallengeConfig.enableSpirePerks) {
            session.offerPerk();
            player.method_7353(class_2561.method_43470("§6A Spire bonus is available! Speak to the Keeper."), false);
        }

        player.method_7353(class_2561.method_43470("§eClick the Spire Keeper when you are ready to climb higher."), false);
    }

    public static boolean perkPending(UUID uuid) {
        SpireSession session = activeSessions.get(uuid);
        // Also requires the perks config flag, so a pending perk is reported as not pending while
        // perks are disabled.
        return session != null && session.isPerkPending() && CobbleChallengeConfig.enableSpirePerks;
    }

    public static void choosePerk(class_3222 player, String choice) {
        SpireSession session = activeSessions.get(player.method_5667());
        // Nothing happens unless a session exists, no challenge is active, perks are enabled and
        // the session accepts the choice; an invalid or repeated choice is dropped silently.
        if (session == null || BattleHandler.hasActiveChallenge(player) || !CobbleChallengeConfig.enableSpirePerks
                || !session.choosePerk(choice))
            return;
        // REST has no session effect, so its benefit is this full heal of every party member.
        if (choice.equals("REST")) {
            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < party.size(); i++)
                if (party.get(i) != null)
                    party.get(i).heal();
        }
        player.method_7353(class_2561.method_43470("§dSpire bonus chosen: " + choice + ". Recovery "
                + session.getRecoveryPercent() + "%, boss points +" + session.getRewardBonus() + "%."), false);
    }
}
