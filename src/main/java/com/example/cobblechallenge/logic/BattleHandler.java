/*
 * Runs the server side of NPC challenge battles: the start methods check the player, build and
 * register an NPC trainer with a team, optionally scale the party's levels, record a ChallengeInfo
 * under the player's UUID and ask the battle API to start. The result paths handleVictory,
 * handleDefeat and handleDisconnect each remove that record first, then restore levels or draft
 * parties, unregister the NPC trainer and settle points, streaks, rewards and history. A battle
 * that ends while its challenge is still recorded is queued by the end handler that observeBattle
 * adds. reconcileBattleEnds or hasActiveChallenge later settles it as a defeat once
 * BattleClosureRules.canClean allows. All state lives in three static maps shared by these
 * methods.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.network.SyncStreakPayload;
import com.example.cobblechallenge.util.ChallengeNpcRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.RewardHelper;
import com.example.cobblechallenge.util.StreakManager;
import com.example.cobblechallenge.util.TeamGenerator;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class BattleHandler {

    /**
     * Ties a player's ChallengeInfo to the battle id it was observed in, so a later end notice can
     * be matched against both the battle and the exact challenge object.
     */
    private record BattleBinding(UUID battleId, ChallengeInfo info) {}
    /**
     * Current challenge per player UUID. Every result path removes the entry before acting on it,
     * so the first path to remove it settles the challenge and later ones find null and stop.
     */
    private static final Map<UUID, ChallengeInfo> activeChallenges = new HashMap<>();
    /**
     * Latest binding per player, set by observeBattle and read by hasActiveChallenge.
     * reconcileBattleEnds removes an entry only while it still holds the same binding.
     */
    private static final Map<UUID, BattleBinding> bindings = new HashMap<>();
    /**
     * Queue of bindings whose battle has ended, filled by the end handler added in observeBattle
     * and drained by reconcileBattleEnds, hasActiveChallenge and handleDisconnect. It is the only
     * concurrent map of the three, and it is the one the end handler writes into.
     */
    private static final Map<UUID, BattleBinding> endedBattles = new ConcurrentHashMap<>();

    /**
     * Each player in the battle who has a recorded challenge gets a binding of this battle's id to
     * their current ChallengeInfo, and one end handler is added that copies those bindings into
     * endedBattles when the battle ends. The handler does no cleanup itself. Players without a
     * challenge are skipped, and a battle with none of them gets no handler.
     */
    public static void observeBattle(PokemonBattle battle) {
        // Collected per call so the end handler carries only this battle's participants, not
        // whatever bindings exist when it fires.
        Map<UUID, BattleBinding> participants = new HashMap<>();
        for (var player : battle.getPlayers()) {
            ChallengeInfo info = activeChallenges.get(player.method_5667());
            if (info != null) {
                BattleBinding binding = new BattleBinding(battle.getBattleId(), info);
                bindings.put(player.method_5667(), binding);
                participants.put(player.method_5667(), binding);
            }
        }
        if (!participants.isEmpty()) {
            // The handler is a Kotlin function type, so it must return Unit.INSTANCE.
            battle.getOnEndHandlers().add(ended -> {
                endedBattles.putAll(participants);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Settles queued battle ends, using the server to look players up. Entries that cannot be
     * settled yet stay queued and are checked again on the next call.
     */
    public static void reconcileBattleEnds(MinecraftServer server) {
        if (endedBattles.isEmpty()) return;
        // Iterates over a copy, so entries can be removed from the live queue during the loop, and
        // entries queued meanwhile wait for the next call.
        for (var entry : new HashMap<>(endedBattles).entrySet()) {
            UUID uuid = entry.getKey();
            BattleBinding binding = entry.getValue();
            // Compared by reference. If the player's current ChallengeInfo is not the very object
            // bound when the battle was observed, that challenge was already settled by a result
            // path or replaced by a new one, so the stale binding is discarded. The two-argument
            // remove drops an entry only while it still maps to this binding, leaving any newer
            // binding in place.
            if (activeChallenges.get(uuid) != binding.info()) {
                endedBattles.remove(uuid, binding);
                bindings.remove(uuid, binding);
                continue;
            }
            // Looks the player up by UUID. When none is found, only the queue entry is dropped,
            // and the binding and challenge record are left as they are.
            var player = server.method_3760().method_14602(uuid);
            if (player == null) { endedBattles.remove(uuid, binding); continue; }
            PokemonBattle current = BattleRegistry.getBattleByParticipatingPlayer(player);
            // BattleClosureRules.canClean gets the bound battle id, the id of the battle the
            // player is in now or null, and whether that battle has ended. When it allows cleanup,
            // the binding is removed and the challenge is settled as a defeat with that battle's
            // turn count, or 0 when there is no battle. Otherwise the entry stays queued.
            if (BattleClosureRules.canClean(binding.battleId(), current == null ? null : current.getBattleId(),
                    current != null && current.getEnded())) {
                endedBattles.remove(uuid, binding);
                bindings.remove(uuid, binding);
                handleDefeat(player, current == null ? 0 : current.getTurn());
            }
        }
    }
    /**
     * Records a Spire floor challenge and begins its history entry at once; no battle is started
     * here.
     */
    public static void registerActiveSpireChallenge(UUID playerUUID, ChallengeInfo info) {
        activeChallenges.put(playerUUID, info);
        BattleHistory.begin(playerUUID, info);
    }
    /**
     * Drops the player's challenge only when it is a Spire one: its history is cancelled rather
     * than finished, and its temporary trainer is despawned and unregistered. Any other kind of
     * challenge is left untouched.
     */
    public static void clearSpireChallenge(class_3222 player) {
        ChallengeInfo info = activeChallenges.get(player.method_5667());
        if (info != null && info.isSpire()) {
            activeChallenges.remove(player.method_5667());
            BattleHistory.cancel(player.method_5667());
            despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());
        }
    }

    /**
     * Starts a generated-team challenge. Passing a null team makes the private overload use a
     * generated team, ShowdownBridge gimmicks and the default battle rules.
     */
    public static void startBattle(
            class_3222 player,
            int level,
            class_1297 npcEntity,
            boolean maxIVs,
            boolean allowLegendaries,
            boolean levelSync,
            boolean isDoubleBattle) {

        startBattle(player, level, npcEntity, maxIVs, allowLegendaries, levelSync, isDoubleBattle, null);
    }

    /**
     * Weekly challenge against the given team, with fixed level 100, max IVs, no legendaries,
     * Level Sync on and a single battle. The supplied team gets no gimmicks, and the battle allows
     * zero item uses.
     */
    public static void startWeeklyBattle(class_3222 player, class_1297 npcEntity, Pokemon[] team) {
        startBattle(player, 100, npcEntity, true, false, true, false, team);
    }

    /**
     * Shared start path. Checks run in order: level, existing challenge or other mode, NPC, and
     * for doubles a party of at least two. It then builds and registers the NPC trainer, applies
     * Level Sync, makes sure the player is registered as a trainer, records the ChallengeInfo and
     * starts the battle. Any exception, including a Level Sync that could not be applied, goes to
     * cleanupChallenge.
     */
    private static void startBattle(
            class_3222 player,
            int level,
            class_1297 npcEntity,
            boolean maxIVs,
            boolean allowLegendaries,
            boolean levelSync,
            boolean isDoubleBattle,
            Pokemon[] weeklyTeam) {

        try {
            // Only multiples of ten from 10 to 100 pass: 60 is accepted, 55 fails the modulo test
            // and 110 fails the range.
            if (level < 10 || level > 100 || level % 10 != 0) {
                player.method_7353(class_2561.method_30163("§cInvalid challenge level."), false);
                return;
            }

            // Short-circuit order matters. hasActiveChallenge may settle a finished battle as a
            // defeat before answering, and DraftHandler.releaseSelectionForOtherMode runs only
            // when no challenge is active. A false result from it blocks the start just like an
            // active challenge or a Spire run.
            if (hasActiveChallenge(player)
                    || !DraftHandler.releaseSelectionForOtherMode(player)
                    || SpireHandler.hasActiveRun(player.method_5667())) {
                player.method_7353(class_2561.method_30163("§cYou already have an active challenge! Finish it first."), false);
                return;
            }

            if (!ChallengeNpcRules.canChallenge(player, npcEntity, level)) {
                player.method_7353(class_2561.method_30163("§cInvalid NPC entity."), false);
                return;
            }

            if (isDoubleBattle) {
                // Counts occupied party slots. If reading the party throws, the error is logged
                // and the start goes on without the two-Pokémon check.
                try {
                    PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
                    int pokemonCount = 0;
                    for (int i = 0; i < party.size(); i++) {
                        if (party.get(i) != null)
                            pokemonCount++;
                    }

                    if (pokemonCount < 2) {
                        player.method_7353(class_2561.method_30163("§cYou need at least 2 Pokémon for a Double Battle!"),
                                false);
                        return;
                    }
                } catch (Exception e) {
                    CobbleChallengeMod.LOGGER.error("Failed to check party size", e);
                }
            }

            String battleFormat = isDoubleBattle ? "Double Battle" : "Single Battle";
            player.method_7353(
                    class_2561.method_30163("§aChallenge Level " + level + " (" + battleFormat + ") accepted!"), false);
            player.method_7353(class_2561.method_30163("§eGenerating opponent team..."), false);

            // Uses the entity's own name when method_16914 reports one; otherwise a fixed name.
            String trainerName = npcEntity.method_16914() ? npcEntity.method_5797().getString() : "The Challenger";

            RCTApi api = RCTApi.getInstance("cobble_challenge");

            // The id joins the NPC's UUID and the player's UUID. One NPC can therefore host
            // separate challenges for different players, while a repeat by the same player against
            // the same NPC reuses the id.
            String trainerId = "challenge_npc_" + npcEntity.method_5667().toString() + "_"
                    + player.method_5667().toString();

            TrainerBag bag = new TrainerBag();

            // A weekly team is used as given; otherwise TrainerStyles builds one from the NPC, the
            // level and the option flags.
            Pokemon[] team = weeklyTeam != null ? weeklyTeam
                    : TrainerStyles.generate(npcEntity, level, maxIVs, allowLegendaries);

            // Weekly battles get an empty gimmicks map. Generated teams get gimmicks from
            // ShowdownBridge, which is also handed the trainer's bag.
            TrainerNPC.GimmicksMap gimmicks = (weeklyTeam != null)
                    ? new TrainerNPC.GimmicksMap()
                    : ShowdownBridge.createGimmicks(team, level, bag);

            // The entity is cast to class_1309. Any other entity type throws here, before anything
            // is registered, and reaches the catch below.
            TrainerNPC npcTrainerObj = new TrainerNPC(
                    Text.literal(trainerName),
                    team,
                    gimmicks,
                    bag,
                    new RCTBattleAI(),
                    (class_1309) npcEntity);

            // From here on the trainer id is registered. Both the registration failure below and a
            // failed battle start unregister it.
            api.getTrainerRegistry().registerNPC(trainerId, npcTrainerObj);

            String ivsText = maxIVs ? "Max IVs" : "Random IVs";
            String legendText = allowLegendaries ? "Legendaries allowed" : "No legendaries";
            String formatText = isDoubleBattle ? "Double" : "Single";
            player.method_7353(
                    class_2561.method_30163("§aVS §6§l" + trainerName +
                            " §a- " + formatText + ", " + ivsText + ", " + legendText +
                            (levelSync ? ", Level Sync ON" : "")),
                    false);

            // Stays null without Level Sync; otherwise it holds the party's original levels by
            // Pokémon UUID for restoring afterwards. applyLevelSync throws rather than returning
            // on failure, which jumps to the catch.
            Map<UUID, Integer> originalLevels = null;
            if (levelSync) {
                originalLevels = applyLevelSync(player, level);
                if (originalLevels != null) {
                    player.method_7353(
                            class_2561.method_30163("§d§lLevel Sync! §dYour Pokemon are temporarily scaled to Lv " + level),
                            false);
                }
            }

            // Looks the player's trainer up under method_5845 and registers one when it is
            // missing. The start is aborted only when registration also yields null.
            Trainer playerTrainer = api.getTrainerRegistry().getById(player.method_5845(),
                    Trainer.class);
            if (playerTrainer == null) {
                playerTrainer = api.getTrainerRegistry().registerPlayer(player.method_5845(), player);
                CobbleChallengeMod.LOGGER.info("Auto-registered player {} as trainer", player.method_5477().getString());
            }

            // Abort path: levels are put back and the NPC trainer is unregistered here directly,
            // since no ChallengeInfo exists yet for cleanupChallenge to work from.
            if (playerTrainer == null) {
                player.method_7353(class_2561.method_30163("§cFailed to register you as a trainer."),
                        false);
                if (originalLevels != null) {
                    restoreLevels(player, originalLevels);
                }
                try {
                    api.getTrainerRegistry().unregisterById(trainerId);
                } catch (Exception e) {
                    /* Ignore */ }
                return;
            }
            // Recorded before the start call so that a failed start can be undone by
            // cleanupChallenge, which reads this record to restore levels and unregister the NPC
            // trainer. -1 marks that there is no temporary trainer entity to despawn, and the
            // eight-argument constructor leaves master, co-op and Spire off.
            activeChallenges.put(player.method_5667(),
                    new ChallengeInfo(level, -1, trainerId, levelSync, originalLevels, maxIVs, allowLegendaries, false));

            // Doubles use the default double start. A weekly single uses rules with zero item
            // uses, and other singles use the default single start.
            boolean started;
            if (isDoubleBattle) {
                started = api.getBattleManager().startDouble(playerTrainer, npcTrainerObj);
                CobbleChallengeMod.LOGGER.info("Starting DOUBLE battle for player {}", player.method_5477().getString());
            } else {
                if (weeklyTeam != null) {
                    started = api.getBattleManager().startSingle(playerTrainer, npcTrainerObj, new BattleRules.Builder().withMaxItemUses(0).build());
                } else {
                    started = api.getBattleManager().startSingle(playerTrainer, npcTrainerObj);
                }
            }

            // History begins only after a successful start, using the same ChallengeInfo object
            // that is in the map.
            if (started) {
                BattleHistory.begin(player.method_5667(), activeChallenges.get(player.method_5667()));
                player.method_7353(class_2561.method_30163("§a§lBATTLE STARTED!"), false);
            } else {
                player.method_7353(class_2561.method_30163("§cFailed to start battle. Are you already in a battle?"), false);
                cleanupChallenge(player);
            }

        } catch (Exception e) {
            // Any failure in the steps above is logged, reported to the player with the exception
            // message and undone through cleanupChallenge.
            CobbleChallengeMod.LOGGER.error("Error starting battle", e);
            player.method_7353(class_2561.method_30163("§cError starting battle: " + e.getMessage()), false);
            cleanupChallenge(player);
        }
    }

    /**
     * Co-op version: two players fight one NPC with a generated team. Both players must be free of
     * challenges, Spire runs and held draft selections, and the level must be a multiple of ten
     * from 10 to 100. The NPC must pass ChallengeNpcRules for the host, and each player needs at
     * least two Pokémon. Each player gets a separate ChallengeInfo that points at the other player
     * and shares one trainer id.
     */
    public static void startCoopBattle(
            class_3222 host, class_3222 partner,
            int level, class_1297 npcEntity,
            boolean maxIVs, boolean allowLegendaries, boolean levelSync) {
        try {
            // The same checks as for a single player, run first for the host;
            // releaseSelectionForOtherMode is reached only when the host has no active challenge.
            if (hasActiveChallenge(host)
                    || !DraftHandler.releaseSelectionForOtherMode(host)
                    || SpireHandler.hasActiveRun(host.method_5667())) {
                host.method_7353(class_2561.method_30163("§cYou already have an active challenge!"), false);
                return;
            }
            if (hasActiveChallenge(partner)
                    || !DraftHandler.releaseSelectionForOtherMode(partner)
                    || SpireHandler.hasActiveRun(partner.method_5667())) {
                host.method_7353(class_2561.method_30163("§c" + partner.method_5477().getString() + " is already in a challenge!"), false);
                return;
            }
            if (level < 10 || level > 100 || level % 10 != 0) {
                host.method_7353(class_2561.method_30163("§cInvalid challenge level."), false);
                return;
            }
            // Also rejected when the partner's method_37908 result is not the same object as the
            // host's. Both cases give the same message.
            if (!ChallengeNpcRules.canChallenge(host, npcEntity, level)
                    || partner.method_37908() != host.method_37908()) {
                host.method_7353(class_2561.method_30163("§cNPC entity not found."), false);
                return;
            }

            // Each party needs at least two occupied slots, and both players are told who falls
            // short. Unlike the single-player check, an exception here is not swallowed and goes
            // to the outer catch.
            for (class_3222 p : new class_3222[] { host, partner }) {
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(p);
                int count = 0;
                for (int i = 0; i < party.size(); i++) if (party.get(i) != null) count++;
                if (count < 2) {
                    host.method_7353(class_2561.method_43470("§c[Co-op] " + p.method_5477().getString() + " needs at least 2 Pokémon!"), false);
                    partner.method_7353(class_2561.method_43470("§c[Co-op] " + p.method_5477().getString() + " needs at least 2 Pokémon!"), false);
                    return;
                }
            }

            // Keyed on the host's UUID only; both players' records carry this id.
            String trainerId = "coop_npc_" + npcEntity.method_5667().toString() + "_" + host.method_5667().toString();
            RCTApi api = RCTApi.getInstance("cobble_challenge");

            TrainerBag bag = new TrainerBag();
            // The team comes straight from TeamGenerator rather than TrainerStyles, and the
            // trainer has a fixed co-op name.
            Pokemon[] npcTeam = TeamGenerator.generateRandomTeam(level, maxIVs, allowLegendaries);
            TrainerNPC.GimmicksMap gimmicks = ShowdownBridge.createGimmicks(npcTeam, level, bag);
            TrainerNPC npcTrainerObj = new TrainerNPC(
                    Text.literal("The Challenger [Co-op]"), npcTeam, gimmicks, bag, new RCTBattleAI(),
                    (class_1309) npcEntity);
            api.getTrainerRegistry().registerNPC(trainerId, npcTrainerObj);

            Trainer hostTrainer = api.getTrainerRegistry().getById(host.method_5845(), Trainer.class);
            if (hostTrainer == null)
                hostTrainer = api.getTrainerRegistry().registerPlayer(host.method_5845(), host);
            Trainer partnerTrainer = api.getTrainerRegistry().getById(partner.method_5845(), Trainer.class);
            if (partnerTrainer == null)
                partnerTrainer = api.getTrainerRegistry().registerPlayer(partner.method_5845(), partner);

            // Levels are not synced yet at this point, so only the NPC registration needs undoing.
            if (hostTrainer == null || partnerTrainer == null) {
                host.method_7353(class_2561.method_30163("§cFailed to register trainers for co-op battle."), false);
                try { api.getTrainerRegistry().unregisterById(trainerId); } catch (Exception e) { /* Ignore */ }
                return;
            }

            Map<UUID, Integer> hostOriginalLevels = null;
            Map<UUID, Integer> partnerOriginalLevels = null;
            // Each party is synced and backed up separately. If the partner's sync throws after
            // the host's succeeded, no ChallengeInfo exists yet, and cleanupChallenge in the catch
            // falls back to LevelSyncBackupManager.restoreIfPending for both players.
            if (levelSync) {
                hostOriginalLevels = applyLevelSync(host, level);
                partnerOriginalLevels = applyLevelSync(partner, level);
                if (hostOriginalLevels != null || partnerOriginalLevels != null) {
                    host.method_7353(class_2561.method_30163("§d§lLevel Sync! §dBoth teams temporarily scaled to Lv " + level), false);
                    partner.method_7353(class_2561.method_30163("§d§lLevel Sync! §dBoth teams temporarily scaled to Lv " + level), false);
                }
            }

            // The twelve-argument form turns co-op on and links each record to the other player's
            // UUID. The result paths use that link to settle the partner as well.
            activeChallenges.put(host.method_5667(), new ChallengeInfo(level, -1, trainerId, levelSync, hostOriginalLevels, maxIVs, allowLegendaries, false, false, true, partner.method_5667(), false));
            activeChallenges.put(partner.method_5667(), new ChallengeInfo(level, -1, trainerId, levelSync, partnerOriginalLevels, maxIVs, allowLegendaries, false, false, true, host.method_5667(), false));

            // The multi-battle start returns the battle id, and null means the battle did not
            // start.
            UUID battleId = api.getBattleManager().startBattle(
                    List.of(hostTrainer, partnerTrainer),
                    List.of(npcTrainerObj),
                    BattleFormat.GEN_9_MULTI,
                    api.getBattleManager().getDefaultRules());
            boolean started = battleId != null;

            // Both history entries begin only after a successful start.
            if (started) {
                BattleHistory.begin(host.method_5667(), activeChallenges.get(host.method_5667()));
                BattleHistory.begin(partner.method_5667(), activeChallenges.get(partner.method_5667()));
                host.method_7353(class_2561.method_43470("§a§l[Co-op] BATTLE STARTED! Good luck, " + partner.method_5477().getString() + "!"), false);
                partner.method_7353(class_2561.method_43470("§a§l[Co-op] BATTLE STARTED! Good luck, " + host.method_5477().getString() + "!"), false);
                CobbleChallengeMod.LOGGER.info("Co-op battle started: {} + {} vs NPC Lv {}",
                        host.method_5477().getString(), partner.method_5477().getString(), level);
            } else {
                host.method_7353(class_2561.method_30163("§cFailed to start co-op battle."), false);
                partner.method_7353(class_2561.method_30163("§cFailed to start co-op battle."), false);
                cleanupChallenge(host);
                cleanupChallenge(partner);
            }
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Error starting co-op battle", e);
            host.method_7353(class_2561.method_30163("§cError starting co-op battle: " + e.getMessage()), false);
            partner.method_7353(class_2561.method_30163("§cError starting co-op battle: " + e.getMessage()), false);
            cleanupChallenge(host);
            cleanupChallenge(partner);
        }
    }

    /**
     * Fights a level-100 generated team with max IVs and legendaries. The player's party is always
     * synced to 100, and the record is marked master, which makes handleVictory hand the win to
     * MasterEventManager instead of the normal rewards. Only the active-challenge, draft and Spire
     * checks run before the NPC is built.
     */
    public static void startMasterBattle(class_3222 player, class_1297 npcEntity) {
        try {
            if (hasActiveChallenge(player)
                    || !DraftHandler.releaseSelectionForOtherMode(player)
                    || SpireHandler.hasActiveRun(player.method_5667())) {
                player.method_7353(class_2561.method_30163("§cActive challenge already in progress."), false);
                return;
            }

            String trainerName = "Master of Challenges";

            RCTApi api = RCTApi.getInstance("cobble_challenge");

            String trainerId = "master_npc_" + npcEntity.method_5667().toString() + "_"
                    + player.method_5667().toString();

            TrainerBag bag = new TrainerBag();

            Pokemon[] npcTeam = TeamGenerator.generateRandomTeam(100, true, true);

            TrainerNPC.GimmicksMap gimmicks = ShowdownBridge.createGimmicks(npcTeam, 100, bag);
            TrainerNPC npcTrainerObj = new TrainerNPC(
                    Text.literal(trainerName),
                    npcTeam, gimmicks, bag, new RCTBattleAI(), (class_1309) npcEntity);

            api.getTrainerRegistry().registerNPC(trainerId, npcTrainerObj);

            Trainer playerTrainer = api.getTrainerRegistry().getById(player.method_5845(),
                    Trainer.class);
            if (playerTrainer == null) {
                playerTrainer = api.getTrainerRegistry().registerPlayer(player.method_5845(), player);
            }

            Map<UUID, Integer> originalLevels = applyLevelSync(player, 100);
            if (originalLevels != null) {
                player.method_7353(
                        class_2561.method_43470("§d§lLevel Sync! §dYour team is temporarily scaled to Lv 100 for this raid.")
                                .method_27692(class_124.field_1076),
                        false);
            }

            // Nine-argument form: Level Sync is on exactly when a backup map came back, max IVs
            // and legendaries are on, draft is off and master is on.
            activeChallenges.put(player.method_5667(),
                    new ChallengeInfo(100, -1, trainerId, originalLevels != null, originalLevels, true, true,
                            false, true));

            if (api.getBattleManager().startSingle(playerTrainer, npcTrainerObj)) {
                BattleHistory.begin(player.method_5667(), activeChallenges.get(player.method_5667()));
                player.method_7353(
                        class_2561.method_43470("§6§lThe fated match against the Master begins!")
                                .method_27692(class_124.field_1065),
                        false);
            } else {
                player.method_7353(
                        class_2561.method_30163("§cFailed to engage the Master."),
                        false);
                cleanupChallenge(player);
            }

        } catch (Exception e) {
            // Failures are logged and undone, but the player gets no chat message about them.
            CobbleChallengeMod.LOGGER.error("Error starting master battle", e);
            cleanupChallenge(player);
        }
    }

    /**
     * Starts a draft battle against a level-100 max-IV team that may include legendaries. Only the
     * active-challenge check runs. Every exit that does not start a battle restores the party
     * through DraftHandler.restoreParty, either directly or through cleanupChallenge.
     */
    public static void startDraftBattle(class_3222 player, class_1297 npcEntity) {
        try {
            if (hasActiveChallenge(player)) {
                player.method_7353(class_2561.method_30163("§cActive challenge already in progress."), false);
                DraftHandler.restoreParty(player);
                return;
            }

            String trainerName = npcEntity.method_16914() ? npcEntity.method_5797().getString() : "The Drafter";

            RCTApi api = RCTApi.getInstance("cobble_challenge");

            String trainerId = "draft_npc_" + npcEntity.method_5667().toString() + "_"
                    + player.method_5667().toString();

            TrainerBag bag = new TrainerBag();

            Pokemon[] npcTeam = TeamGenerator.generateRandomTeam(100, true, true);

            TrainerNPC.GimmicksMap gimmicks = ShowdownBridge.createGimmicks(npcTeam, 100, bag);
            TrainerNPC npcTrainerObj = new TrainerNPC(Text.literal(trainerName),
                    npcTeam, gimmicks, bag, new RCTBattleAI(), (class_1309) npcEntity);

            api.getTrainerRegistry().registerNPC(trainerId, npcTrainerObj);

            Trainer playerTrainer = api.getTrainerRegistry().getById(player.method_5845(),
                    Trainer.class);
            if (playerTrainer == null) {
                playerTrainer = api.getTrainerRegistry().registerPlayer(player.method_5845(), player);
            }
            // Marked as draft, with no Level Sync and no backup map, so the result paths restore
            // the draft party and leave levels alone.
            activeChallenges.put(player.method_5667(),
                    new ChallengeInfo(100, -1, trainerId, false, null, true, true, true, false));

            if (api.getBattleManager().startSingle(playerTrainer, npcTrainerObj)) {

                BattleHistory.begin(player.method_5667(), activeChallenges.get(player.method_5667()));
                player.method_7353(
                        class_2561.method_43470("§6§lThe Ultimate Challenge begins!").method_27692(class_124.field_1065),
                        false);
            } else {
                player.method_7353(class_2561.method_30163("§cFailed to start draft battle."), false);
                cleanupChallenge(player);
            }

        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Error starting draft battle", e);
            // cleanupChallenge restores the party only when the draft record is already in the
            // map, so the party is also restored here for failures before that point.
            cleanupChallenge(player);
            DraftHandler.restoreParty(player);
        }
    }

    /**
     * Settles a win. The record is removed first, so a second call, or a queued end for this same
     * challenge, finds nothing and stops. Party facts and the point total are read before any
     * change, so bounties see the synced levels rather than the restored ones, and history can log
     * the points gained. Weekly and Spire wins leave early without points or streaks. The finally
     * block still finishes the history and refreshes the title on every exit, including an
     * exception.
     */
    public static void handleVictory(class_3222 player, int turns) {
        ChallengeInfo info = activeChallenges.remove(player.method_5667());
        if (info == null) {

            return;
        }
        BattleFacts facts = captureFacts(player);
        int pointsBefore = PointManager.getPoints(player.method_5667());
        boolean weekly = BattleHistory.isWeekly(player.method_5667());
        try {
            // Levels are restored before the early returns below, so weekly and Spire wins also
            // get their party back at the original levels.
            if (info.levelSync() && info.originalLevels() != null) {

                restoreLevels(player, info.originalLevels());
                player.method_7353(
                        class_2561.method_30163("§dYour Pokemon levels have been restored!"), false);
            }

            if (info.isDraft()) {

                DraftHandler.restoreParty(player);
            }

            // Runs before the early returns, so every win unregisters the NPC trainer.
            despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());

            // Weekly wins stop here, with no coins, points, streak or bounties. Only the history
            // entry written in the finally block records the result.
            if (weekly) {
                player.method_7353(class_2561.method_43470("§6Weekly victory! Result added to the weekly leaderboard."), false);
                return;
            }

            // Spire progress is handed to SpireHandler, and all rewards and bounties in this
            // method are skipped.
            if (info.isSpire()) {
                SpireHandler.onFloorCleared(player);
                return;
            }

            // The partner's record is removed whether or not the partner is online, so their half
            // of the challenge ends either way. Rewards, bounties and the partner's history entry
            // need both the online player and the record. Partner rewards use the host's record
            // for level and settings, while partner bounties use the partner's own party facts.
            if (info.isCoop() && info.coopPartnerUUID() != null) {
                ChallengeInfo partnerInfo = activeChallenges
                        .remove(info.coopPartnerUUID());
                var partner = player.method_5682() != null
                        ? player.method_5682().method_3760().method_14602(info.coopPartnerUUID())
                        : null;
                if (partner != null && partnerInfo != null) {
                    BattleFacts partnerFacts = captureFacts(partner);
                    int partnerPointsBefore = PointManager.getPoints(partner.method_5667());
                    if (partnerInfo.levelSync() && partnerInfo.originalLevels() != null) {
                        restoreLevels(partner, partnerInfo.originalLevels());
                        partner.method_7353(
                                class_2561.method_30163("§dYour Pokemon levels have been restored!"), false);
                    }

                    partner.method_7353(
                            class_2561.method_43470("§a§l[Co-op] Victory! You and " + player.method_5477().getString()
                                    + " won!"),
                            false);

                    giveCoopRewards(partner, info, player.method_5682());
                    applyBounties(partner, partnerFacts, turns, partnerInfo);
                    BattleHistory.finish(partner, partnerInfo, "VICTORY", turns,
                            PointManager.getPoints(partner.method_5667()) - partnerPointsBefore);
                }
            }

            // A win counts toward the streak only with Level Sync on, a level of 50 or more,
            // random IVs, no legendaries, and neither draft nor master. A synced level-60 win with
            // random IVs counts; the same win at level 40 does not.
            boolean validForStreak = info.levelSync() && info.level() >= 50 && !info.maxIVs()
                    && !info.allowLegendaries() && !info.isDraft() && !info.isMaster();

            // Master wins go only to MasterEventManager, with no coins, points or streak change
            // from this method; bounties and history still follow.
            if (info.isMaster()) {

                MasterEventManager.getInstance().onVictory(player);
            } else if (validForStreak && CobbleChallengeConfig.enableStreaks) {
                // The new streak value is sent to the client and drives the master spawn check,
                // the leaderboard and the reward tiers below.
                StreakManager.incrementStreak(player.method_5667());
                int streak = StreakManager.getStreak(player.method_5667());

                ServerPlayNetworking.send(player, new SyncStreakPayload(streak));

                MasterEventManager.getInstance().checkSpawn(player, streak);
                // Returns whether this set a new record. A new record is announced only for levels
                // listed in the config, and only when both announcement switches are on.
                boolean newRecord = LeaderboardManager.updateStreak(info.level(), player.method_5845(), player.method_5477().getString(), streak);

                if (newRecord && CobbleChallengeConfig.enableGlobalAnnouncements
                        && CobbleChallengeConfig.announceLeaderboard
                        && CobbleChallengeConfig.leaderboardAnnounceLevels.contains(info.level())) {

                    String msg = CobbleChallengeConfig.leaderboardAnnounceMessage
                            .replace("{player}", player.method_5477().getString())
                            .replace("{streak}", String.valueOf(streak))
                            .replace("{level}", String.valueOf(info.level()));

                    ModNetworking.broadcastAnnouncement(
                            msg,
                            true,
                            player.method_5682());
                }

                // Coins equal the level, plus streak rewards, since the streak is now above zero.
                giveRewards(player, info.level(), streak, false);

                // Co-op wins check the co-op points switch and all other wins the standard one.
                // The amount includes the streak bonus from RewardHelper.
                if (info.isCoop() ? CobbleChallengeConfig.enableCoopPoints
                        : CobbleChallengeConfig.enableStandardPoints) {
                    int earnedPoints = RewardHelper.calculateRewardWithStreak(info.level(), streak);

                    PointManager.addPoints(player.method_5667(), earnedPoints);
                    int points = PointManager.getPoints(player.method_5667());
                    ServerPlayNetworking.send(player, new SyncPointsPayload(points));

                    // Display text only. With 5 percent per five wins and a 25 percent cap, a
                    // streak of 12 shows (12 / 5) * 5 = 10 percent, and a streak of 40 shows the
                    // cap of 25 rather than 40. Streaks under 5, or a disabled bonus, show
                    // nothing.
                    String bonusInfo = (CobbleChallengeConfig.enableStreakPointBonus && streak >= 5)
                            ? " §7(+"
                            + Math.min(CobbleChallengeConfig.streakBonusMaxPercent,
                                    (streak / 5) * CobbleChallengeConfig.streakBonusPercentPerFiveWins)
                            + "% streak bonus)"
                            : "";

                    player.method_7353(
                            class_2561.method_43470("§a[+] You earned " + earnedPoints + " Challenge Points!" + bonusInfo
                                    + " §7(Total: " + points + ")")
                                    .method_27692(class_124.field_1060),
                            false);
                }

                // Notify player of their new streak
                int interval = CobbleChallengeConfig.streakAnnounceInterval;
                // Shown only while the streak is still under the announce interval, for example
                // wins 1 to 9 with an interval of 10.
                if (streak < interval && streak > 0) {
                    player.method_7353(
                            class_2561.method_43470(
                                    "§b[+] Win Streak increased to " + streak + "! §7(Rewards at " + interval + ")")
                                    .method_27692(class_124.field_1075),
                            false);
                }

                // Broadcast if reached milestone
                if (CobbleChallengeConfig.announceStreaks && streak > 0 && streak % interval == 0) {
                    // Milestones are exact multiples of the interval, for example 10, 20 and 30
                    // with an interval of 10. The template gets the player name and the streak
                    // filled in.
                    String msg = CobbleChallengeConfig.streakMessage
                            .replace("{player}", player.method_5477().getString())
                            .replace("{streak}", String.valueOf(streak));

                    class_2561 broadcast = class_2561.method_43470("§8[§6MCC§8] §e" + msg)
                            .method_27692(class_124.field_1054);

                    // Epic streaks get special formatting
                    if (streak >= CobbleChallengeConfig.epicStreakThreshold) {
                        // From the epic threshold on, the epic template and its formatting replace
                        // the normal message.
                        String epicMsg = CobbleChallengeConfig.streakMessageEpic
                                .replace("{player}", player.method_5477().getString())
                                .replace("{streak}", String.valueOf(streak));
                        broadcast = class_2561.method_43470("§8[§6MCC§8] §c§l" + epicMsg);
                    }

                    // Sent to every player through the server's player list, and skipped when the
                    // player has no server reference.
                    if (player.method_5682() != null) {
                        player.method_5682().method_3760().method_43514(broadcast, false);
                    }
                }

            } else {
                // Reached by any win that is neither master nor streak-eligible, and by eligible
                // wins when streaks are disabled in the config. Draft wins are priced as level 150
                // for both coins and points. The points switch is the draft one for drafts, the
                // co-op one for co-op and the standard one otherwise.
                int baseLevel = info.level();
                if (info.isDraft())
                    baseLevel = 150;

                // A streak of 0 means no streak rewards. The draft flag goes to
                // RewardHelper.shouldGiveBattleCoins inside giveRewards.
                giveRewards(player, baseLevel, 0, info.isDraft());

                boolean awardPoints = false;
                if (info.isDraft()) {
                    awardPoints = CobbleChallengeConfig.enableDraftPoints;
                } else if (info.isCoop()) {
                    awardPoints = CobbleChallengeConfig.enableCoopPoints;
                } else {
                    awardPoints = CobbleChallengeConfig.enableStandardPoints;
                }

                if (awardPoints) {
                    int earnedPoints = RewardHelper.calculateReward(baseLevel);
                    PointManager.addPoints(player.method_5667(), earnedPoints);
                    int points = PointManager.getPoints(player.method_5667());
                    ServerPlayNetworking.send(player, new SyncPointsPayload(points));
                    player.method_7353(
                            class_2561.method_43470("§a[+] You earned " + earnedPoints + " Challenge Points! §7(Total: "
                                    + points + ")")
                                    .method_27692(class_124.field_1060),
                            false);
                }
                if (info.isDraft()) {
                    player.method_7353(
                            class_2561.method_30163("§6§l🏆 DRAFT CHAMPION! 🏆 §eYou conquered the Ultimate Challenge!"),
                            false);
                    if (CobbleChallengeConfig.enableGlobalAnnouncements
                            && CobbleChallengeConfig.announceDraftVictory) {
                        String msg = CobbleChallengeConfig.draftVictoryMessage
                                .replace("{player}", player.method_5477().getString());
                        ModNetworking.broadcastAnnouncement(
                                msg,
                                true,
                                player.method_5682());
                    }

                } else {
                    // Explain why not counted
                    if (!info.levelSync()) {
                        // Names the first failed streak condition, in the same order the
                        // eligibility test checks them.
                        player.method_7353(
                                class_2561.method_43470("[!] Streak invalid: Level Sync MUST be ON.")
                                        .method_27695(class_124.field_1061, class_124.field_1056),
                                false);
                    } else if (info.level() < 50) {
                        player.method_7353(
                                class_2561.method_43470("[!] Streak invalid: Level MUST be 50 or higher.")
                                        .method_27695(class_124.field_1061, class_124.field_1056),
                                false);
                    } else if (info.maxIVs()) {
                        player.method_7353(
                                class_2561.method_43470("[!] Streak invalid: Max IVs MUST be OFF (Random IVs).")
                                        .method_27695(class_124.field_1061, class_124.field_1056),
                                false);
                    } else if (info.allowLegendaries()) {
                        player.method_7353(
                                class_2561.method_43470("[!] Streak invalid: Legendaries MUST be OFF.")
                                        .method_27695(class_124.field_1061, class_124.field_1056),
                                false);
                    } else {
                        // Every condition above held and the win is not a draft, so this branch
                        // means streak-eligible settings with streaks switched off in the config.
                        player.method_7353(
                                class_2561.method_43470("This challenge does not count toward win streaks.")
                                        .method_27695(class_124.field_1061, class_124.field_1056),
                                false);
                    }
                }
            }

            // Bounties run for normal, co-op, draft and master wins, but not for weekly or Spire
            // wins, which returned earlier.
            CobbleChallengeMod.LOGGER.info("Player {} won challenge level {}", player.method_5477().getString(),
                    info.level());
            applyBounties(player, facts, turns, info);
            PrestigeManager.updateTitle(player);
        } finally {
            // Runs on every exit after the record was removed. The points value is the difference
            // from the total read at the start, so it is 0 for weekly, Spire and master wins and
            // for wins with points switched off.
            BattleHistory.finish(player, info, "VICTORY", turns, PointManager.getPoints(player.method_5667()) - pointsBefore);
            PrestigeManager.updateTitle(player);
        }
    }

    /**
     * Snapshot of the party as it stands now: for each occupied slot, its level, current health
     * and the set of its one or two type names. BattleFacts.from derives the summary. Its fainted
     * flag is OR'd with the flag BattleHistory kept for this player, so a faint marked by either
     * source counts.
     */
    private static BattleFacts captureFacts(class_3222 player) {
        List<BattleFacts.Member> members = new ArrayList<>();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            Pokemon p = party.get(i);
            if (p == null) continue;
            Set<String> types = new HashSet<>();
            types.add(p.getPrimaryType().getName());
            if (p.getSecondaryType() != null) types.add(p.getSecondaryType().getName());
            members.add(new BattleFacts.Member(p.getLevel(), p.getCurrentHealth(), types));
        }
        BattleFacts facts = BattleFacts.from(members);
        return new BattleFacts(facts.specialistTypes(), facts.highestLevel(),
                facts.anyFainted() || BattleHistory.hadFainted(player.method_5667()));
    }

    /**
     * Passes the turn count and party facts, together with the challenge's level, draft flag and
     * co-op flag, to BountyManager.
     */
    private static void applyBounties(class_3222 player, BattleFacts facts, int turns, ChallengeInfo info) {
        BountyManager.checkBattleBounties(player, turns, facts.anyFainted(), facts.specialistTypes(),
                facts.highestLevel(), info.level(), info.isDraft(), info.isCoop());
    }

    /**
     * Rewards the co-op partner using the host's record. The streak counts only with the host's
     * Level Sync on, a level of 50 or more, random IVs, no legendaries, streaks enabled and the
     * co-op-counts-for-both switch on. In that case the partner's own streak is raised, synced and
     * sent to the leaderboard, with no announcement. Points follow the co-op switch either way,
     * with the streak bonus only in the streak case.
     */
    private static void giveCoopRewards(class_3222 partner, ChallengeInfo hostInfo,
            MinecraftServer server) {
        boolean validForStreak = hostInfo.levelSync() && hostInfo.level() >= 50
                && !hostInfo.maxIVs() && !hostInfo.allowLegendaries()
                && CobbleChallengeConfig.enableStreaks && CobbleChallengeConfig.coopStreakCountsForBoth;

        if (validForStreak) {
            StreakManager.incrementStreak(partner.method_5667());
            int streak = StreakManager.getStreak(partner.method_5667());
            ServerPlayNetworking.send(partner, new SyncStreakPayload(streak));

            MasterEventManager.getInstance().checkSpawn(partner, streak);
            LeaderboardManager.updateStreak(hostInfo.level(), partner.method_5845(), partner.method_5477().getString(),
                    streak
            );

            if (CobbleChallengeConfig.enableCoopPoints) {
                int earned = RewardHelper.calculateRewardWithStreak(hostInfo.level(), streak);
                PointManager.addPoints(partner.method_5667(), earned);
                int pts = PointManager.getPoints(partner.method_5667());
                ServerPlayNetworking.send(partner, new SyncPointsPayload(pts));
                partner.method_7353(
                        class_2561.method_43470("§a[+] Co-op: You earned " + earned + " Challenge Points! §7(Total: " + pts + ")"),
                        false);
            }
        } else if (CobbleChallengeConfig.enableCoopPoints) {

            int earned = RewardHelper.calculateReward(hostInfo.level());
            PointManager.addPoints(partner.method_5667(), earned);
            int pts = PointManager.getPoints(partner.method_5667());
            ServerPlayNetworking.send(partner, new SyncPointsPayload(pts));
            partner.method_7353(
                    class_2561.method_43470("§a[+] Co-op: You earned " + earned + " Challenge Points! §7(Total: " + pts + ")"),
                    false);
        }

        // Re-reads the streak just raised above, or passes 0 so that no streak rewards are given.
        // Coins match the host's level.
        giveRewards(partner, hostInfo.level(), validForStreak ? StreakManager.getStreak(partner.method_5667()) : 0, false);

        PrestigeManager.updateTitle(partner);
    }

    /**
     * Settles a loss. The record is removed first and the history entry finished with 0 points;
     * then levels, the draft party and the NPC trainer are restored or removed. Spire losses end
     * the run through SpireHandler and skip the rest. The streak resets only when this challenge
     * would have counted toward it, so a streak of 7 survives a loss at level 40. A co-op partner
     * is settled as a defeat too, and their streak is reset without a broadcast.
     */
    public static void handleDefeat(class_3222 player, int turns) {
        ChallengeInfo info = activeChallenges.remove(player.method_5667());
        if (info == null) {
            return;
        }
        BattleHistory.finish(player, info, "DEFEAT", turns, 0);

        if (info.levelSync() && info.originalLevels() != null) {
            restoreLevels(player, info.originalLevels());
            player.method_7353(
                    class_2561.method_30163("§dYour Pokemon levels have been restored!"),
                    false);
        }

        if (info.isDraft()) {
            DraftHandler.restoreParty(player);
        }

        despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());
        if (info.isSpire()) {
            SpireHandler.endRun(player, false);
            return;
        }
        player.method_7353(class_2561.method_30163("§c§l--- DEFEAT! ---"), false);
        player.method_7353(class_2561.method_30163("§7You lost the Level " + info.level() + " challenge. Better luck next time!"), false);
        player.method_7353(class_2561.method_30163("§eTalk to the NPC to try again."), false);

        int currentStreak = StreakManager.getStreak(player.method_5667());
        // Mirrors the win-side eligibility test; master records already fail it through their
        // max-IV flag.
        boolean qualifies = info.levelSync() && info.level() >= 50
                && !info.maxIVs() && !info.allowLegendaries()
                && !info.isDraft();

        // A streak of 0 needs no reset, so no sync or broadcast is sent for it.
        if (currentStreak > 0 && qualifies && CobbleChallengeConfig.enableStreaks) {
            StreakManager.resetStreak(player.method_5667());
            ServerPlayNetworking.send(player, new SyncStreakPayload(0));
            if (CobbleChallengeConfig.announceStreaks && player.method_5682() != null) {
                class_2561 broadcast = class_2561.method_43470("§8[§6MCC§8] §c" + player.method_5477().getString()
                        + " lost their streak of " + currentStreak + " wins!");
                player.method_5682().method_3760().method_43514(broadcast, false);
            }
        }

        if (info.isCoop() && info.coopPartnerUUID() != null) {
            ChallengeInfo partnerInfo = activeChallenges
                    .remove(info.coopPartnerUUID());
            var partner = player.method_5682() != null
                    ? player.method_5682().method_3760().method_14602(info.coopPartnerUUID())
                    : null;
            // Handled only when the partner is online and still has a record. The partner's test
            // has no draft condition, and co-op records are created with draft off.
            if (partner != null && partnerInfo != null) {

                if (partnerInfo.levelSync() && partnerInfo.originalLevels() != null) {
                    restoreLevels(partner, partnerInfo.originalLevels());
                    partner.method_7353(
                            class_2561.method_30163("§dYour Pokemon levels have been restored!"),
                            false);
                }
                BattleHistory.finish(partner, partnerInfo, "DEFEAT", turns, 0);
                partner.method_7353(
                        class_2561.method_43470("§c§l--- DEFEAT! --- §7Your co-op partner lost the Level "
                                + partnerInfo.level() + " challenge."),
                        false);

                boolean partnerQualifies = partnerInfo.levelSync()
                        && partnerInfo.level() >= 50
                        && !partnerInfo.maxIVs()
                        && !partnerInfo.allowLegendaries();
                int partnerStreak = StreakManager.getStreak(partner.method_5667());
                if (partnerStreak > 0 && partnerQualifies && CobbleChallengeConfig.enableStreaks) {
                    StreakManager.resetStreak(partner.method_5667());
                    ServerPlayNetworking.send(partner, new SyncStreakPayload(0));
                }

                // Unregisters the same shared trainer id a second time; despawnTempById ignores an
                // unregister that throws.
                despawnTempById(partner, partnerInfo.tempTrainerEntityId(), partnerInfo.tempTrainerId());
            }
        }

        CobbleChallengeMod.LOGGER.info("Player {} lost challenge level {}", player.method_5477().getString(),
                info.level());
        PrestigeManager.updateTitle(player);
    }

    /**
     * Cleans up after a player leaves. A live battle for a tracked challenge is ended first, and
     * the binding and any queued end are removed after that, so reconcileBattleEnds will not later
     * count this as a defeat. A held draft selection is suspended if possible, and the party is
     * restored only when suspending fails. A Spire run is ended with its flag set to true.
     */
    public static void handleDisconnect(class_3222 player) {
        if (activeChallenges.containsKey(player.method_5667())) {
            PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
            if (battle != null && !battle.getEnded()) {
                battle.end();
            }
        }
        bindings.remove(player.method_5667());
        endedBattles.remove(player.method_5667());
        if (DraftHandler.hasPendingDraft(player.method_5667())
                && !DraftHandler.suspendSelection(player)) {
            DraftHandler.restoreParty(player);
        }
        if (SpireHandler.hasActiveRun(player.method_5667())) {
            SpireHandler.endRun(player, true);
        }

        if (activeChallenges.containsKey(player.method_5667())) {
            ChallengeInfo info = activeChallenges.remove(player.method_5667());
            // The leaving player's record is finished as DISCONNECTED with 0 turns and 0 points,
            // and the partner's as PARTNER_DISCONNECTED.
            BattleHistory.finish(player, info, "DISCONNECTED", 0, 0);

            if (info.levelSync() && info.originalLevels() != null) {
                restoreLevels(player, info.originalLevels());
                CobbleChallengeMod.LOGGER.info("Player {} disconnected during challenge. Levels restored.",
                        player.method_5477().getString());
            }

            if (info.isDraft()) {
                DraftHandler.restoreParty(player);
            }

            despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());

            int currentStreak = StreakManager.getStreak(player.method_5667());

            boolean qualifies = info.levelSync() && info.level() >= 50
                    && !info.maxIVs() && !info.allowLegendaries() && !info.isDraft();

            // The leaving player's streak is reset without a sync payload and announced if
            // enabled. The partner below gets the sync payload but no announcement.
            if (currentStreak > 0 && qualifies && CobbleChallengeConfig.enableStreaks) {
                StreakManager.resetStreak(player.method_5667());
                if (CobbleChallengeConfig.announceStreaks && player.method_5682() != null) {
                    class_2561 broadcast = class_2561.method_43470("§8[§6MCC§8] §c" + player.method_5477().getString()
                            + " disconnected and lost their streak of " + currentStreak + " wins!");
                    player.method_5682().method_3760().method_43514(broadcast, false);
                }
            }

            if (info.isCoop() && info.coopPartnerUUID() != null) {
                ChallengeInfo partnerInfo = activeChallenges
                        .remove(info.coopPartnerUUID());
                var partner = player.method_5682() != null
                        ? player.method_5682().method_3760().method_14602(info.coopPartnerUUID())
                        : null;
                if (partner != null && partnerInfo != null) {
                    if (partnerInfo.levelSync() && partnerInfo.originalLevels() != null) {
                        restoreLevels(partner, partnerInfo.originalLevels());
                    }
                    BattleHistory.finish(partner, partnerInfo, "PARTNER_DISCONNECTED", 0, 0);
                    partner.method_7353(
                            class_2561.method_43470("§c[Co-op] Your partner disconnected! Battle ended."),
                            false);
                    despawnTempById(partner, partnerInfo.tempTrainerEntityId(),
                            partnerInfo.tempTrainerId());

                    int partnerStreak = StreakManager.getStreak(partner.method_5667());
                    boolean pQualifies = partnerInfo.levelSync() && partnerInfo.level() >= 50
                            && !partnerInfo.maxIVs() && !partnerInfo.allowLegendaries();
                    if (partnerStreak > 0 && pQualifies && CobbleChallengeConfig.enableStreaks) {
                        StreakManager.resetStreak(partner.method_5667());
                        ServerPlayNetworking.send(partner, new SyncStreakPayload(0));
                    }
                }
            }

            CobbleChallengeMod.LOGGER.info("Cleaned up challenge for disconnected player {}",
                    player.method_5477().getString());
        }
    }

    /**
     * Answers whether the player is busy, but first settles a stale challenge: if the player's
     * binding still points at their current record and BattleClosureRules.canClean allows it for
     * the battle they are in now, the challenge is settled as a defeat right here. The answer is
     * true for a recorded challenge, for a pending Level Sync backup, or for any battle that has
     * not ended, even one that is not a challenge. A player whose levels were not restored
     * therefore cannot start another challenge.
     */
    public static boolean hasActiveChallenge(class_3222 player) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        BattleBinding binding = bindings.get(player.method_5667());
        if (binding != null && activeChallenges.get(player.method_5667()) == binding.info() &&
                BattleClosureRules.canClean(binding.battleId(), battle == null ? null : battle.getBattleId(),
                        battle != null && battle.getEnded())) {
            bindings.remove(player.method_5667());
            endedBattles.remove(player.method_5667());
            handleDefeat(player, battle == null ? 0 : battle.getTurn());
        }
        return activeChallenges.containsKey(player.method_5667())
                || LevelSyncBackupManager.hasPending(player.method_5667())
                || (battle != null && !battle.getEnded());
    }

    /**
     * Only reads the map, without the stale-battle settling that hasActiveChallenge does.
     */
    public static boolean hasTrackedChallenge(UUID uuid) { return activeChallenges.containsKey(uuid); }

    /**
     * Syncs every occupied party slot to targetLevel. All original levels are collected and handed
     * to LevelSyncBackupManager.recordSync before any level changes, so a failure partway through
     * can be rolled back from the backup. For a party at levels 35 and 72 and a target of 50, it
     * returns {uuidA: 35, uuidB: 72} with both Pokémon at 50. It never returns null: on failure it
     * restores from the backup and throws IllegalStateException to the caller.
     */
    private static Map<UUID, Integer> applyLevelSync(class_3222 player, int targetLevel) {
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            Map<UUID, Integer> originalLevels = new HashMap<>();

            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon != null) {
                    // Keyed by Pokémon UUID rather than slot, so restoreLevels finds each Pokémon
                    // even if the party order changes.
                    originalLevels.put(pokemon.getUuid(), pokemon.getLevel());
                }
            }
            LevelSyncBackupManager.recordSync(player.method_5667(), originalLevels);

            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon != null) {
                    pokemon.setLevel(targetLevel);
                }
            }

            return originalLevels;
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Failed to apply Level Sync", e);
            LevelSyncBackupManager.restoreIfPending(player);
            throw new IllegalStateException("Could not safely apply Level Sync", e);
        }
    }

    /**
     * Puts back each party Pokémon whose UUID is in the map and checks that the level took. The
     * backup is cleared only when every recorded Pokémon was found. If one of two has left the
     * party, 1 of 2 are restored and the backup stays pending, which keeps hasActiveChallenge true
     * for that player.
     */
    private static void restoreLevels(class_3222 player, Map<UUID, Integer> originalLevels) {
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            int restoredCount = 0;

            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon != null && originalLevels.containsKey(pokemon.getUuid())) {
                    int origLevel = originalLevels.get(pokemon.getUuid());
                    pokemon.setLevel(origLevel);
                    // A rejected level counts as a failure. The catch below reports it, the backup
                    // is kept, and Pokémon after this one keep their synced level.
                    if (pokemon.getLevel() != origLevel) throw new IllegalStateException("Pokemon level restoration rejected");

                    restoredCount++;
                    CobbleChallengeMod.LOGGER.debug("Level Restore: {} -> Lv {}", pokemon.getSpecies().getName(),
                            origLevel);
                }
            }
            if (restoredCount == originalLevels.size()) LevelSyncBackupManager.removeSync(player.method_5667());
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Failed to restore levels! This is critical.", e);
            player.method_7353(
                    class_2561.method_30163("§c§lWARNING: Failed to restore Pokemon levels! Please relog."),
                    false);
        }
    }

    /**
     * Undoes a start attempt that failed or threw. The history entry is cancelled rather than
     * finished. Levels are restored from the record, or from LevelSyncBackupManager when the
     * record has no backup map. A draft party is restored and the NPC trainer is unregistered.
     * With no record, only the backup restore runs.
     */
    private static void cleanupChallenge(class_3222 player) {
        BattleHistory.cancel(player.method_5667());
        ChallengeInfo info = activeChallenges.remove(player.method_5667());
        if (info != null) {
            if (info.levelSync() && info.originalLevels() != null) {
                restoreLevels(player, info.originalLevels());
                player.method_7353(
                        class_2561.method_30163("§dYour Pokemon levels have been restored!"), false);
            } else {
                LevelSyncBackupManager.restoreIfPending(player);
            }
            if (info.isDraft()) {
                DraftHandler.restoreParty(player);
            }
            despawnTempById(player, info.tempTrainerEntityId(), info.tempTrainerId());
        } else {
            LevelSyncBackupManager.restoreIfPending(player);
        }
    }

    /**
     * An entity id of -1 means there is no temporary entity. Any other id is looked up through the
     * player's method_51469 result and removed if found. The trainer id is always unregistered,
     * and any exception from that is ignored.
     */
    private static void despawnTempById(class_3222 player, int entityId, String trainerId) {

        if (entityId != -1) {
            class_1297 entity = player.method_51469().method_8469(entityId);
            if (entity != null) {
                entity.method_31472();
                CobbleChallengeMod.LOGGER.info("Despawned temp trainer entity");
            }
        }

        try {
            RCTApi.getInstance("cobble_challenge").getTrainerRegistry().unregisterById(trainerId);

        } catch (Exception e) {

        }
    }

    /**
     * Same amount as RewardHelper.calculateReward, without any streak bonus.
     */
    public static int calculateReward(int level) {
        return RewardHelper.calculateReward(level);
    }

    /**
     * Coins equal the level passed in: 70 coins for a level-70 win and 150 for a draft win. When
     * RewardHelper allows coins, the stack is offered to the inventory. Unless the insert reports
     * success and leaves the stack empty, the stack as left by the insert is dropped at the
     * player. Streak rewards are added only for a positive streak.
     */
    private static void giveRewards(class_3222 player, int level, int streak, boolean isDraft) {

        int coins = level;

        player.method_7353(class_2561.method_30163("§6§l*** VICTORY! ***"), false);

        if (RewardHelper.shouldGiveBattleCoins(isDraft)) {
            // The reward is logged in the history before the item is handed over.
            BattleHistory.reward(player.method_5667(), coins + " Relic Coins");
            class_2960 coinId = class_2960.method_60655("cobblemon", "relic_coin");
            // The coin item is found by the id cobblemon:relic_coin.
            class_1935 item = class_7923.field_41178.method_10223(coinId);
            class_1799 stack = new class_1799(item, coins);

            if (player.method_31548().method_7394(stack) && stack.method_7960()) {
                player.method_7353(class_2561.method_30163("§eYou received " + coins + " Relic Coins!"), false);
            } else {
                player.method_7328(stack, true);
                player.method_7353(class_2561.method_30163("§e" + coins + " Relic Coins dropped on ground."), false);
            }
        }

        if (streak > 0) {
            RewardHelper.giveStreakRewards(player, streak);
        }
    }

    /**
     * Everything the result paths need to settle one player's challenge. tempTrainerEntityId is -1
     * when there is no entity to despawn. tempTrainerId is unregistered when the challenge ends.
     * originalLevels maps Pokémon UUID to level and is null without Level Sync, and
     * coopPartnerUUID links the two co-op records. Bindings compare these records by reference, so
     * replacing a player's record makes older bindings stale.
     */
    public record ChallengeInfo(
            int level,
            int tempTrainerEntityId,
            String tempTrainerId,
            boolean levelSync,
            Map<UUID, Integer> originalLevels,
            boolean maxIVs,
            boolean allowLegendaries,
            boolean isDraft,
            boolean isMaster,
            boolean isCoop,
            UUID coopPartnerUUID,
            boolean isSpire) {
        /**
         * The shorter constructors set the later flags to false and the partner to null: this one
         * for a plain challenge, the next one with a draft flag, and the one after with draft and
         * master flags.
         */
        public ChallengeInfo(int level, int tempTrainerEntityId, String tempTrainerId, boolean levelSync,
                Map<UUID, Integer> originalLevels, boolean maxIVs, boolean allowLegendaries) {
            this(level, tempTrainerEntityId, tempTrainerId, levelSync, originalLevels, maxIVs, allowLegendaries,
                    false, false, false, null, false);
        }

        public ChallengeInfo(int level, int tempTrainerEntityId, String tempTrainerId, boolean levelSync,
                Map<UUID, Integer> originalLevels, boolean maxIVs, boolean allowLegendaries, boolean draft) {
            this(level, tempTrainerEntityId, tempTrainerId, levelSync, originalLevels, maxIVs, allowLegendaries,
                    draft, false, false, null, false);
        }

        public ChallengeInfo(int level, int tempTrainerEntityId, String tempTrainerId, boolean levelSync,
                Map<UUID, Integer> originalLevels, boolean maxIVs, boolean allowLegendaries, boolean draft, boolean master) {
            this(level, tempTrainerEntityId, tempTrainerId, levelSync, originalLevels, maxIVs, allowLegendaries,
                    draft, master, false, null, false);
        }
    }

}
