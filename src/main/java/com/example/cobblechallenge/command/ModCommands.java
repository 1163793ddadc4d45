/*
 * Builds the mod's chat command tree and the handlers behind it. The tree is registered under two
 * roots, "challenger" and its short alias "ch", whenever the game fires its command registration
 * event. Subcommands reach NPC spawning and removal, point and streak edits, config reload, the
 * shop, titles, bounties, master events and co-op opt-out, and several send the player into
 * FeatureService or a client screen through a payload. Admin branches require permission level 2.
 * Most handlers share one pattern: resolve the calling player, act through a manager, send
 * feedback, and return 1, or return 0 after reporting any caught exception as an error.
 */
package com.example.cobblechallenge.command;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.entity.DraftNpcEntity;
import com.example.cobblechallenge.entity.SpireNpcEntity;
import com.example.cobblechallenge.logic.BountyManager;
import com.example.cobblechallenge.logic.CoopInviteManager;
import com.example.cobblechallenge.logic.FeatureService;
import com.example.cobblechallenge.logic.MasterEventManager;
import com.example.cobblechallenge.logic.PrestigeManager;
import com.example.cobblechallenge.network.FeatureActionPayload;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.network.OpenBountiesPayload;
import com.example.cobblechallenge.network.OpenShopPayload;
import com.example.cobblechallenge.network.OpenTitleScreenPayload;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.network.SyncStreakPayload;
import com.example.cobblechallenge.registry.ModEntities;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.StreakManager;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Holds only static members; it keeps no state of its own, and points, streaks, titles and events
 * live in the managers it calls.
 */
public class ModCommands {

    /**
     * Maps namespaced NPC ids to fixed levels from 10 to 100 in steps of 10. Map.of makes the map
     * immutable, so adding an entry means editing this literal.
     */
    public static final Map<String, Integer> NPC_CLASS_TO_LEVEL = Map.of(
            "cobble_challenge:scout_theo", 10,
            "cobble_challenge:cadet_mira", 20,
            "cobble_challenge:ranger_luna", 30,
            "cobble_challenge:ace_kai", 40,
            "cobble_challenge:veteran_blaze", 50,
            "cobble_challenge:elite_serene", 60,
            "cobble_challenge:master_seth", 70,
            "cobble_challenge:champion_echo", 80,
            "cobble_challenge:grand_atlas", 90,
            "cobble_challenge:champion_atlas", 100);

    /**
     * Must run before the server loads commands, because the callback only adds nodes when the
     * registration event fires.
     */
    public static void registerCommands() {
        CommandRegistrationCallback.EVENT.register(
        (dispatcher, registryAccess, environment) -> {
            // Both roots receive the same subtree, so "/ch points get" and "/challenger points
            // get" reach the same handler.
            registerChallengerRoot(dispatcher, "challenger");
            registerChallengerRoot(dispatcher, "ch");
        });
    }

    @SuppressWarnings("unused")
    private static void registerSpawnChallengeNpc(
            CommandDispatcher<class_2168> dispatcher) {
        // Gives a top-level "spawnchallengenpc" form with an optional level; without a level it
        // passes 0, which means no fixed level.
        dispatcher.register(
                class_2170.method_9247("spawnchallengenpc")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> executeSpawnChallengeNpc(context, 0))
                        .then(class_2170.method_9244(
                                "level",
                                IntegerArgumentType.integer(10, 100))
                                .executes(context -> executeSpawnChallengeNpc(
                                        context,
                                        IntegerArgumentType.getInteger(context, "level")))));
    }

    /**
     * Spawns a Challenge NPC at the caller's position and facing. A level of 0 leaves the NPC open
     * to all levels; any other value pins it to that level.
     */
    private static int executeSpawnChallengeNpc(
            CommandContext<class_2168> context, int level) {
        class_2168 source = context.getSource();

        try {
            // Throws when the source is not a player, such as the console, and the catch below
            // turns that into an error message.
            class_3222 player = source.method_9207();

            // The argument type only bounds the level to 10..100, so this check also rejects
            // non-multiples: 35 fails because 35 % 10 is 5, while 50 passes.
            if (level != 0 && (level < 10 || level > 100 || level % 10 != 0)) {
                source.method_9213(class_2561.method_30163(
                        "Level must be a multiple of 10 (10, 20, ..., 100)"));
                return 0;
            }

            // The entity is created in the caller's world, so it spawns in the dimension the
            // player is standing in.
            ChallengeNpcEntity npc = new ChallengeNpcEntity(
                    ModEntities.CHALLENGE_NPC,
                    player.method_37908());

            if (level > 0) {
                npc.setFixedLevel(level);
            }

            // Copies the player's x, y, z and yaw, with pitch forced to 0 so the NPC faces the
            // same horizontal direction and looks level.
            npc.method_5808(
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321(),
                    player.method_36454(),
                    0);

            // Nothing appears in the world until this spawn call; the entity built above exists
            // only in memory before it.
            player.method_37908().method_8649(npc);

            String msg = level > 0
                    ? "Challenge NPC (Lv " + level + ") spawned!"
                    : "Challenge NPC (all levels) spawned!";

            // The second argument true also sends the feedback to other operators, so NPC changes
            // are visible to admins.
            source.method_9226(() -> class_2561.method_30163(msg), true);
            return 1;

        } catch (Exception e) {
            source.method_9213(class_2561.method_30163(
                    "Failed to spawn Challenge NPC: " + e.getMessage()));
            return 0;
        }
    }

    @SuppressWarnings("unused")
    private static void registerRemoveChallengeNpc(
            CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("removechallengenpc")
                        .requires(source -> source.method_9259(2))
                        .executes(ModCommands::executeRemoveChallengeNpc));
    }

    /**
     * Removes the nearest mod NPC within 10 blocks of the caller. Challenge NPCs that report
     * themselves temporary are skipped, while Drafter and Spire NPCs always count.
     */
    private static int executeRemoveChallengeNpc(
            CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        try {
            class_3222 player = source.method_9207();
            // Grows the player's bounding box by 10 blocks on every side, which gives the "within
            // 10 blocks" in the error text.
            class_238 searchBox = player.method_5829().method_1014(10.0);

            // The filter excludes temporary Challenge NPCs, so such an NPC next to the player is
            // ignored and the search may find none.
            List<class_1309> npcs = player.method_37908().method_8390(
                    class_1309.class,
                    searchBox,
                    entity -> (entity instanceof ChallengeNpcEntity cNpc && !cNpc.isTemporary())
                            || entity instanceof DraftNpcEntity
                            || entity instanceof SpireNpcEntity);

            if (npcs.isEmpty()) {
                source.method_9213(class_2561.method_30163(
                        "No Challenge NPC found within 10 blocks."));
                return 0;
            }

            // Compares squared distances, which gives the same order as true distances without a
            // square root. With NPCs 3 and 7 blocks away, the squares 9 and 49 pick the 3-block
            // one.
            class_1309 closest = npcs.stream()
                    .min((first, second) -> Double.compare(
                            first.method_5858(player),
                            second.method_5858(player)))
                    .orElse(null);

            // The list was checked to be non-empty above, so min always finds an entry here.
            if (closest != null) {
                try {
                    // Drops any trainer registered under this entity's UUID string before the
                    // entity goes away. Exceptions are swallowed so the NPC is still removed when
                    // no such trainer exists.
                    RCTApi.getInstance("cobble_challenge")
                            .getTrainerRegistry()
                            .unregisterById(closest.method_5845());
                } catch (Exception ignored) {
                }

                String finalNpcName;
                // The name used in the feedback follows the entity type, and the level is shown
                // only for a Challenge NPC pinned to one.
                if (closest instanceof ChallengeNpcEntity cNpc) {
                    finalNpcName = cNpc.getFixedLevel() > 0
                            ? "Challenge NPC (Lv " + cNpc.getFixedLevel() + ")"
                            : "Challenge NPC";
                } else if (closest instanceof DraftNpcEntity) {
                    finalNpcName = "The Drafter";
                } else if (closest instanceof SpireNpcEntity) {
                    finalNpcName = "The Spire Keeper";
                } else {
                    finalNpcName = "NPC";
                }

                // Removes the entity from the world. The name was computed first, so the feedback
                // below does not need the entity after this.
                closest.method_31472();

                source.method_9226(
                        () -> class_2561.method_43470("§a[Challenger] " + finalNpcName + " removed!"),
                        true);
            }

            return 1;

        } catch (Exception e) {
            source.method_9213(class_2561.method_30163(
                    "Failed to remove Challenge NPC: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Attaches every subcommand to the given root literal. Admin nodes are gated with requires,
     * which also hides them from players below permission level 2.
     */
    private static void registerChallengerRoot(
            CommandDispatcher<class_2168> dispatcher, String root) {
        dispatcher.register(
        class_2170.method_9247(root)
                .then(class_2170.method_9247("weekly")
                        .executes(context -> {
                            // The action names such as "weekly", "weekly_start", "history" and
                            // "admin" are interpreted by FeatureService; the two empty strings
                            // fill the payload's other fields.
                            FeatureService.handle(
                                    context.getSource().method_9207(),
                                    new FeatureActionPayload("weekly", "", ""));
                            return 1;
                        })
                        .then(class_2170.method_9247("start")
                                .executes(context -> {
                                    FeatureService.handle(
                                            context.getSource().method_9207(),
                                            new FeatureActionPayload("weekly_start", "", ""));
                                    return 1;
                                })))
                .then(class_2170.method_9247("history")
                        .executes(context -> {
                            FeatureService.handle(
                                    context.getSource().method_9207(),
                                    new FeatureActionPayload("history", "", ""));
                            return 1;
                        }))
                .then(class_2170.method_9247("admin")
                        .requires(src -> src.method_9259(2))
                        .executes(context -> {
                            FeatureService.handle(
                                    context.getSource().method_9207(),
                                    new FeatureActionPayload("admin", "", ""));
                            return 1;
                        }))
                .then(class_2170.method_9247("npc")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("spawn")
                                .executes(context -> executeSpawnChallengeNpc(context, 0))
                                .then(class_2170.method_9244("level",
                                        IntegerArgumentType.integer(10, 100))
                                        .executes(context -> executeSpawnChallengeNpc(context,
                                                IntegerArgumentType.getInteger(context, "level"))))
                                .then(class_2170.method_9247("draft")
                                        .executes(ModCommands::executeSpawnDraftNpc))
                                .then(class_2170.method_9247("spire")
                                        .executes(ModCommands::executeSpawnSpireNpc)))
                        .then(class_2170.method_9247("remove")
                                .executes(ModCommands::executeRemoveChallengeNpc)))
                .then(class_2170.method_9247("points")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("player",
                                        class_2186.method_9305())
                                        .then(class_2170.method_9244("amount",
                                                IntegerArgumentType.integer(1))
                                                .executes(ctx -> manipulatePoints(ctx, "add")))))
                        .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("player",
                                        class_2186.method_9305())
                                        .then(class_2170.method_9244("amount",
                                                IntegerArgumentType.integer(1))
                                                .executes(ctx -> manipulatePoints(ctx, "remove")))))
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("player",
                                        class_2186.method_9305())
                                        .then(class_2170.method_9244("amount",
                                                IntegerArgumentType.integer(0))
                                                .executes(ctx -> manipulatePoints(ctx, "set")))))
                        .then(class_2170.method_9247("get")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> manipulatePoints(ctx, "get")))))
                .then(class_2170.method_9247("streak")
                        .executes(ModCommands::executeGetStreak)
                        .then(class_2170.method_9247("set")
                                .requires(src -> src.method_9259(2))
                                .then(class_2170.method_9244("player",
                                        class_2186.method_9305())
                                        .then(class_2170.method_9244("amount",
                                                IntegerArgumentType.integer(0))
                                                .executes(ModCommands::executeSetStreak)))))
                .then(class_2170.method_9247("reload")
                        .requires(src -> src.method_9259(2))
                        .executes(ModCommands::executeReload))
                .then(class_2170.method_9247("shop")
                        .executes(ModCommands::executeOpenShop))
                .then(class_2170.method_9247("title")
                        .executes(context -> {
                            // Unlike the player lookup used elsewhere, this returns null for a
                            // non-player source, so running it from the console quietly does
                            // nothing and still returns 1.
                            class_3222 p = context.getSource().method_44023();
                            if (p != null) {
                                // Sends the full set of unlocked titles and the preferred title so
                                // the client screen can show both the choices and the current
                                // selection.
                                Set<String> unlocked = PrestigeManager
                                        .getUnlockedTitles(p.method_5667());
                                String current = PrestigeManager
                                        .getPreferredTitle(p.method_5667());
                                ServerPlayNetworking.send(p,
                                        new OpenTitleScreenPayload(current, unlocked));
                            }
                            return 1;
                        }))
                .then(class_2170.method_9247("bounty")
                        .executes(ModCommands::executeOpenBounties))
                .then(class_2170.method_9247("bounties")
                        .executes(ModCommands::executeOpenBounties))
                .then(class_2170.method_9247("event")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("master")
                                .executes(context -> {
                                    // Spawns a master event for the calling player, passing
                                    // "Admin" and 0 to the event manager.
                                    MasterEventManager.getInstance().spawnMaster(
                                            context.getSource().method_9207(),
                                            "Admin", 0);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("stop")
                                .executes(context -> {
                                    // Stopping uses the server rather than a player, so this
                                    // branch works from the console as well.
                                    MasterEventManager.getInstance()
                                            .stopEvent(
                                                    context.getSource().method_9211());
                                    context.getSource()
                                            .method_9226(
                                                    () -> class_2561.method_43470(
                                                            "§c[Challenger] Master Event stopped."),
                                                    true);
                                    return 1;
                                })))
                .then(class_2170.method_9247("coop")
                        .then(class_2170.method_9247("off")
                                .executes(context -> {
                                    try {
                                        class_3222 player = context.getSource().method_9207();
                                        // Marks the caller as opted out of co-op invites; "on"
                                        // below passes false to undo it.
                                        CoopInviteManager.setOptOut(player.method_5667(), true);
                                        // The feedback uses false, so only the caller sees the
                                        // confirmation and operators are not notified.
                                        context.getSource()
                                                .method_9226(
                                                        () -> class_2561.method_43470(
                                                                "§6[Co-op] §cYou will no longer receive Co-op invites. Use §f/ch coop on §cto re-enable."),
                                                        false);
                                        return 1;
                                    } catch (Exception e) {
                                        context.getSource()
                                                .method_9213(class_2561.method_43470(
                                                        "Command failed: " + e.getMessage()));
                                        return 0;
                                    }
                                }))
                        .then(class_2170.method_9247("on")
                                .executes(context -> {
                                    try {
                                        class_3222 player = context.getSource().method_9207();
                                        CoopInviteManager.setOptOut(player.method_5667(), false);
                                        context.getSource()
                                                .method_9226(
                                                        () -> class_2561.method_43470(
                                                                "§6[Co-op] §aYou will now receive Co-op invites again."),
                                                        false);
                                        return 1;
                                    } catch (Exception e) {
                                        context.getSource()
                                                .method_9213(class_2561.method_43470(
                                                        "Command failed: " + e.getMessage()));
                                        return 0;
                                    }
                                }))));
    }

    /**
     * Spawns "The Drafter" at the caller's position and facing, with a name tag that stays
     * visible.
     */
    private static int executeSpawnDraftNpc(
            CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            DraftNpcEntity npc = new DraftNpcEntity(
                    ModEntities.DRAFT_NPC,
                    player.method_37908());

            npc.method_5665(class_2561.method_43470("The Drafter"));
            // Keeps the custom name rendered above the NPC at all times, not only when a player
            // looks at it.
            npc.method_5880(true);

            npc.method_5808(
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321(),
                    player.method_36454(),
                    0);

            player.method_37908().method_8649(npc);
            context.getSource().method_9226(
                    () -> class_2561.method_43470("§aThe Drafter spawned!"),
                    true);

            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(
                    class_2561.method_43470("Failed to spawn Draft NPC: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Works like the Drafter spawn but creates a Spire NPC named "The Spire Keeper"; only the
     * type, name and messages differ.
     */
    private static int executeSpawnSpireNpc(
            CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            SpireNpcEntity npc = new SpireNpcEntity(
                    ModEntities.SPIRE_NPC,
                    player.method_37908());

            npc.method_5665(class_2561.method_43470("The Spire Keeper"));
            npc.method_5880(true);

            npc.method_5808(
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321(),
                    player.method_36454(),
                    0);

            player.method_37908().method_8649(npc);
            context.getSource().method_9226(
                    () -> class_2561.method_43470("§aSpire NPC spawned successfully!"),
                    true);

            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(
                    class_2561.method_43470("Failed to spawn Spire NPC: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Runs the add, remove, set and get point commands for a target player. The action string
     * chooses the branch, and every action except get pushes the new total to the target's client
     * afterwards.
     */
    private static int manipulatePoints(
            CommandContext<class_2168> context, String action) {
        try {
            // Resolves the "player" argument, which may name another player, so admins can edit
            // anyone online.
            class_3222 target = class_2186.method_9315(context, "player");
            int parsedAmount = 0;

            // The "get" node defines no "amount" argument, and reading a missing argument throws,
            // so the amount is only read for the other actions.
            if (!action.equals("get")) {
                parsedAmount = IntegerArgumentType.getInteger(context, "amount");
            }
            // Copies the amount into a variable that is never reassigned, so the feedback lambdas
            // below can capture it.
            int amount = parsedAmount;

            String targetName = target.method_5477().getString();
            // Read before any change, for the "get" branch and the "remove" failure.
            int currentPts = PointManager.getPoints(target.method_5667());

            switch (action) {
                case "add":
                    PointManager.addPoints(target.method_5667(), amount);
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("§a[Challenger] Added §e" + amount
                                    + "§a points to §e" + targetName + "§a."),
                            true);
                    break;
                // Relies on removePoints returning false when the balance is too low. For example,
                // removing 50 from a player with 30 fails with "has too few points (30) to remove
                // 50" and returns 0, and no sync is sent.
                case "remove":
                    if (!PointManager.removePoints(target.method_5667(), amount)) {
                        context.getSource().method_9213(class_2561.method_43470(
                                targetName + " has too few points (" + currentPts + ") to remove " + amount + "."));
                        return 0;
                    }
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("§c[Challenger] Removed §e" + amount
                                    + "§c points from §e" + targetName + "§c."),
                            true);
                    break;
                case "set":
                    PointManager.setPoints(target.method_5667(), amount);
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("§6[Challenger] Set §e" + targetName
                                    + "§6's points to §e" + amount + "§6."),
                            true);
                    break;
                case "get":
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("§6[Challenger] §e" + targetName
                                    + "§6 has §e" + currentPts + "§6 Challenge Points."),
                            false);
                    // Returns the balance itself as the command result instead of 1, and skips the
                    // sync because nothing changed.
                    return currentPts;
            }

            // Reads the total again after the change so the client receives the stored value; for
            // example, adding 20 to 30 syncs 50.
            int newPts = PointManager.getPoints(target.method_5667());
            ServerPlayNetworking.send(target, new SyncPointsPayload(newPts));

            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(
                    class_2561.method_43470("Command failed: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Shows the caller their own streak and returns it as the command result, so a streak of 0
     * also yields 0.
     */
    private static int executeGetStreak(
            CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();
            int streak = StreakManager.getStreak(player.method_5667());

            context.getSource().method_9226(
                    () -> class_2561.method_43470("§6[Challenger] §eYour current win streak: §a" + streak),
                    false);
            return streak;
        } catch (Exception e) {
            context.getSource().method_9213(
                    class_2561.method_43470("Command failed: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Sets the target's streak and sends the new value straight to that player's client, without
     * reading it back from StreakManager.
     */
    private static int executeSetStreak(
            CommandContext<class_2168> context) {
        try {
            class_3222 target = class_2186.method_9315(context, "player");
            int amount = IntegerArgumentType.getInteger(context, "amount");

            StreakManager.setStreak(target.method_5667(), amount);
            ServerPlayNetworking.send(target, new SyncStreakPayload(amount));

            context.getSource().method_9226(
                    () -> class_2561.method_43470("§6[Challenger] Set §e"
                            + target.method_5477().getString()
                            + "§6's streak to §e" + amount + "§6."),
                    true);
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(
                    class_2561.method_43470("Command failed: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Reloads the config file. On a false result it reports an error and returns 0 before anything
     * is sent to clients.
     */
    private static int executeReload(
            CommandContext<class_2168> context) {
        try {
            if (!CobbleChallengeConfig.load()) {
                context.getSource().method_9213(class_2561.method_43470(
                        "Configuration could not be reloaded/saved. Check the server log; an invalid file is left untouched."));
                return 0;
            }
            // Keep connected clients in sync with the freshly loaded shop.
            ModNetworking.syncShopToAll(context.getSource().method_9211());

            context.getSource().method_9226(
                    () -> class_2561.method_43470(
                            "§a[Challenger] Configuration reloaded successfully!"),
                    true);

            // Logs the name of the command source, so reloads run from the console are recorded
            // too.
            CobbleChallengeMod.LOGGER.info("Config reloaded by {}",
                    context.getSource().method_9214());

            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(
                    class_2561.method_43470("Failed to reload config: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Opens the shop for the caller only when both the global shop flag and the command-access
     * flag are on; either flag off gives its own error.
     */
    private static int executeOpenShop(
            CommandContext<class_2168> context) {
        try {
            if (!CobbleChallengeConfig.enableShop) {
                context.getSource().method_9213(class_2561.method_43470(
                        "The shop is currently disabled on this server."));
                return 0;
            }

            if (!CobbleChallengeConfig.enableCommandShop) {
                context.getSource().method_9213(class_2561.method_43470(
                        "Opening the shop via command is disabled on this server."));
                return 0;
            }

            class_3222 player = context.getSource().method_9207();
            // Sends the shop data before the request to open the screen, so both reach the client
            // over the same connection in that order.
            ModNetworking.syncShop(player);
            ServerPlayNetworking.send(player, new OpenShopPayload());

            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(
                    class_2561.method_43470("Command failed: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Opens the bounties screen for the caller; both the "bounty" and "bounties" literals lead
     * here.
     */
    private static int executeOpenBounties(
            CommandContext<class_2168> context) {
        try {
            class_3222 player = context.getSource().method_9207();

            // Runs the same routine BountyManager uses for a joining player before the client is
            // asked to open the screen.
            BountyManager.onPlayerJoin(player);
            ServerPlayNetworking.send(player, new OpenBountiesPayload());

            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(
                    class_2561.method_43470("Command failed: " + e.getMessage()));
            return 0;
        }
    }
}
