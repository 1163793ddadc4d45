/*
 * Loads the stored challenge data at mod start, registers content, networking and commands, and
 * then connects Cobblemon battle and evolution events and Fabric connection, lifecycle and tick
 * events to the logic and util managers. Battle faint, start and victory events feed BattleHistory
 * and BattleHandler. A joining player has any pending backup and draft state restored before their
 * streak, points and shop data are sent to the client. The server tick drives the per-tick
 * managers and two auto-save intervals. Server shutdown treats every online player as
 * disconnecting, saves each store and flushes deferred writes.
 */
package com.example.cobblechallenge;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.example.cobblechallenge.command.ModCommands;
import com.example.cobblechallenge.logic.BattleHandler;
import com.example.cobblechallenge.logic.BattleHistory;
import com.example.cobblechallenge.logic.BountyManager;
import com.example.cobblechallenge.logic.BountyType;
import com.example.cobblechallenge.logic.CoopInviteManager;
import com.example.cobblechallenge.logic.DraftHandler;
import com.example.cobblechallenge.logic.FeatureService;
import com.example.cobblechallenge.logic.LeaderboardManager;
import com.example.cobblechallenge.logic.LevelSyncBackupManager;
import com.example.cobblechallenge.logic.MasterEventManager;
import com.example.cobblechallenge.logic.PrestigeManager;
import com.example.cobblechallenge.logic.SpireLeaderboard;
import com.example.cobblechallenge.logic.WeeklyChallenge;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.network.SyncStreakPayload;
import com.example.cobblechallenge.registry.ModEntities;
import com.example.cobblechallenge.registry.ModSounds;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.DialogueManager;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.StreakManager;
import com.example.cobblechallenge.util.TeamGenerator;

import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CobbleChallengeMod implements ModInitializer {
	public static final String MOD_ID = "cobble_challenge";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Counts server ticks since initialization for the auto-save intervals; it is never reset, so
	 * both intervals are measured from the first tick.
	 */
	private static long autoSaveTickCounter = 0;

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing Cobblemon Challenge Mod");
		CobbleChallengeConfig.load();
		StreakManager.load();
		PointManager.load();
		LeaderboardManager.init();
		SpireLeaderboard.init();
		BountyManager.init();
		PrestigeManager.init();
		LevelSyncBackupManager.load();
		DraftHandler.load();

		// Rebuild the cached species set when the server starts and after each
		// successful data pack reload.
		ServerLifecycleEvents.SERVER_STARTING.register(server -> TeamGenerator.invalidateSpeciesCache());
		// Only a successful reload invalidates the cache; after a failed reload the previously
		// cached species set stays in use.
		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
			if (success)
				TeamGenerator.invalidateSpeciesCache();
		});

		ModSounds.register();
		ModEntities.registerEntities();
		ModNetworking.registerNetworking();
		ModCommands.registerCommands();

		// ── Battle events ──

		CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, event -> {
			// Every player UUID on the fainted Pokemon's actor is marked, so an actor controlled
			// by several players marks each of them.
			for (UUID uuid : event.getKilled().getActor().getPlayerUUIDs()) {
				BattleHistory.markFainted(uuid);
			}
			return Unit.INSTANCE;
		});

		CobblemonEvents.BATTLE_STARTED_POST.subscribe(Priority.NORMAL, event -> {
			BattleHandler.observeBattle(event.getBattle());
			return Unit.INSTANCE;
		});

		CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
			// The whole handler is wrapped so that any exception is logged and the event still
			// returns normally.
			try {
				// Derive the server from the first player in the battle.
				List<class_3222> battlePlayers = event.getBattle().getPlayers();
				// With no players in the battle there is no server to resolve UUIDs against, so
				// nothing is awarded.
				if (battlePlayers.isEmpty()) return Unit.INSTANCE;
				MinecraftServer server = battlePlayers.get(0).method_5682();
				if (server == null) return Unit.INSTANCE;

				for (BattleActor winner : event.getWinners()) {
					for (UUID uuid : winner.getPlayerUUIDs()) {
						// UUIDs that no longer resolve to an online player are skipped, so a
						// winner who has gone offline gets no victory handling.
						class_3222 player = server.method_3760().method_14602(uuid);
						if (player != null) BattleHandler.handleVictory(player, event.getBattle().getTurn());
					}
				}
				// Losers are handled after all winners, each with the same turn value taken from
				// the battle.
				for (BattleActor loser : event.getLosers()) {
					for (UUID uuid : loser.getPlayerUUIDs()) {
						class_3222 player = server.method_3760().method_14602(uuid);
						if (player != null) BattleHandler.handleDefeat(player, event.getBattle().getTurn());
					}
				}
			} catch (Exception e) {
				LOGGER.error("Error handling battle victory/defeat", e);
			}
			return Unit.INSTANCE;
		});

		// ── Player join: restore pending state and sync client data ──

		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			class_3222 player = handler.method_32311();

			// Restore a pending Level Sync backup first, before draft recovery runs.
			LevelSyncBackupManager.restoreIfPending(player);

			// Recover a team draft interrupted by a crash.
			DraftHandler.checkCrashRecovery(player);

			// Streak and points are pushed on every join so that the client display starts from
			// the server's stored values.
			ServerPlayNetworking.send(player, new SyncStreakPayload(StreakManager.getStreak(player.method_5667())));
			ServerPlayNetworking.send(player, new SyncPointsPayload(PointManager.getPoints(player.method_5667())));
			MasterEventManager.getInstance().onPlayerJoin(player);
			PrestigeManager.updateTitle(player);
			BountyManager.onPlayerJoin(player);
			ModNetworking.syncShop(player);
		});

		// ── Server lifecycle: save on shutdown ──

		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			// Players are handled over a snapshot of the online list, so any change to the live
			// list during disconnect handling doesn't disturb the loop.
			LOGGER.info("Server stopping: performing final save of Challenge data...");
			// Handle every online player as disconnecting before the final save.
			for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
				BattleHandler.handleDisconnect(player);
				FeatureService.disconnect(player.method_5667());
			}
			MasterEventManager.getInstance().stopEvent(server);
			StreakManager.save();
			PointManager.save();
			LeaderboardManager.save();
			BountyManager.save();
			SpireLeaderboard.save();
			PrestigeManager.save();
			LevelSyncBackupManager.save();
			DraftHandler.saveDiskBackup();
			BattleHistory.save();
			WeeklyChallenge.save();
			// Flush pending deferred writes last.
			DeferredJsonWriter.flush();
			LOGGER.info("Challenge data saved successfully.");
		});

		// ── Server tick: master event, dialogue, co-op invites, auto-save ──

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Battle ends are reconciled first on each tick, before the master event, dialogue and
			// co-op invite managers advance.
			BattleHandler.reconcileBattleEnds(server);
			MasterEventManager.getInstance().tick(server);
			DialogueManager.tick();
			CoopInviteManager.tick();

			// Auto-save every 10 seconds so an unexpected crash loses little progress.
			autoSaveTickCounter++;
			// At 20 ticks per second, 200 ticks is the 10-second interval. A tick that is a
			// multiple of 6000 is also a multiple of 200, so both blocks run on it and the stores
			// they share are saved twice.
			if (autoSaveTickCounter % 200 == 0) {
				PointManager.save();
				StreakManager.save();
				BattleHistory.save();
				WeeklyChallenge.save();
				BountyManager.save();
			}
			// Broader save every 5 minutes.
			if (autoSaveTickCounter % 6000 == 0) {
				StreakManager.save();
				PointManager.save();
				LeaderboardManager.save();
				BountyManager.save();
				SpireLeaderboard.save();
				PrestigeManager.save();
				LevelSyncBackupManager.save();
				DraftHandler.saveDiskBackup();
			}
		});

		// ── Evolution tracking ──

		CobblemonEvents.EVOLUTION_COMPLETE.subscribe(Priority.NORMAL, event -> {
			var pokemon = event.getPokemon();
			// Evolutions of Pokemon without an owning player add no bounty progress; each owned
			// evolution adds one unit of THE_EVOLVED.
			class_3222 owner = pokemon.getOwnerPlayer();
			if (owner != null) {
				BountyManager.addProgress(owner, BountyType.THE_EVOLVED, 1, "");
			}
			return Unit.INSTANCE;
		});

		// ── Connection events ──

		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// Co-op invite cleanup runs first, followed by the same two per-player steps that the
			// shutdown handler runs for each online player.
			CoopInviteManager.onPlayerDisconnect(handler.method_32311().method_5667());
			BattleHandler.handleDisconnect(handler.method_32311());
			FeatureService.disconnect(handler.method_32311().method_5667());
		});

		LOGGER.info("Cobblemon Challenge Mod initialized successfully!");
	}
}
