/*
 * Registers every client-to-server and server-to-client payload type for the challenge, shop,
 * draft, spire, bounty, title, leaderboard and co-op menus, then attaches receivers that check
 * each request and pass it to the logic managers. Every receiver hands its work to the server
 * thread through ctx.server().execute, so game state is only changed there. Most receivers first
 * ask the shared per-player gate in REQUESTS whether that request group may run now. The three
 * shop receivers then check config flags, work out a streak-discounted price, take points, apply
 * the effect, and report through purchaseConfirmed, refunding when the effect cannot be delivered.
 * syncShop and broadcastAnnouncement push config-derived state to one player or to all online
 * players.
 */
package com.example.cobblechallenge.network;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.entity.SpireNpcEntity;
import com.example.cobblechallenge.logic.BattleHandler;
import com.example.cobblechallenge.logic.BountyManager;
import com.example.cobblechallenge.logic.BountyType;
import com.example.cobblechallenge.logic.CoopInviteManager;
import com.example.cobblechallenge.logic.DraftHandler;
import com.example.cobblechallenge.logic.FeatureService;
import com.example.cobblechallenge.logic.LeaderboardManager;
import com.example.cobblechallenge.logic.PrestigeManager;
import com.example.cobblechallenge.logic.SpireHandler;
import com.example.cobblechallenge.util.ChallengeNpcRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.ShopPurchaseRules;
import com.example.cobblechallenge.util.StreakManager;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class ModNetworking {
    /**
     * One gate shared by all receivers and all players; its state is keyed by player UUID and by
     * request group, and it is told about disconnects when networking is registered.
     */
    private static final PacketRequestGate REQUESTS = new PacketRequestGate();

    /**
     * Returns true only when the request may go ahead. A PURCHASE request from a player for whom
     * method_5805 is false is refused before the gate is asked, so it uses none of that player's
     * allowance. Whether a refusal also sends the slow-down warning is decided by the gate's
     * notify, so a throttled burst need not produce one chat line per packet.
     */
    private static boolean allowed(class_3222 player, PacketRequestGate.Group group) {
        if (group == PacketRequestGate.Group.PURCHASE && !player.method_5805()) return false;
        // System.nanoTime is monotonic, so changes to the wall clock cannot move the gate's
        // timing.
        long now = System.nanoTime();
        if (REQUESTS.allow(player.method_5667(), group, now)) return true;
        if (REQUESTS.notify(player.method_5667(), now)) {
            player.method_7353(class_2561.method_43470("\u00a7ePlease slow down your menu requests."), false);
        }
        return false;
    }

    /**
     * Adds up the free space left in every non-empty stack in the two lists field_7547 and
     * field_7544 that class_1799.method_31577 matches to the probe. Each stack adds its
     * method_7914 minus its method_7947. For example, matching stacks holding 60 and 10 with a
     * limit of 64 give 4 + 54 = 58. ShopPurchaseRules.hasRoom then makes the final decision from
     * that room, the quantity, and whether method_7376 returned something other than -1.
     */
    private static boolean hasPurchaseRoom(class_3222 player, class_1799 probe, int quantity) {
        long room = 0L;
        for (class_2371<class_1799> list : List.of(player.method_31548().field_7547, player.method_31548().field_7544)) {
            for (class_1799 stack : list) {
                if (!stack.method_7960() && class_1799.method_31577(stack, probe)) {
                    // Math.max keeps a stack that is above its limit from lowering the total. The
                    // total is a long, so many stacks cannot overflow it.
                    room += Math.max(0, stack.method_7914() - stack.method_7947());
                }
            }
        }
        return ShopPurchaseRules.hasRoom(player.method_31548().method_7376() != -1, room, quantity);
    }

    /**
     * Runs a side effect that happens after the points are already taken. A RuntimeException is
     * logged and swallowed, so a failed message, sound, sync or bounty update cannot abort the
     * handler after the charge, and the feedback steps after it still run.
     */
    private static void feedback(Runnable effect) {
        try {
            effect.run();
        } catch (RuntimeException e) {
            CobbleChallengeMod.LOGGER.error("Purchase completed but optional feedback failed", e);
        }
    }

    /**
     * Each of the three steps is wrapped on its own, so one failing does not skip the others. The
     * point total sent to the client is read fresh from PointManager after the charge. The sound
     * plays at volume 0.3 and pitch 1.25.
     */
    private static void purchaseConfirmed(class_3222 player, String message) {
        feedback(() -> ServerPlayNetworking.send(player, new SyncPointsPayload(PointManager.getPoints(player.method_5667()))));
        feedback(() -> player.method_7353(class_2561.method_43470(message), false));
        feedback(() -> player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.3f, 1.25f));
    }

    public static void registerNetworking() {
        // Passes the leaving player's UUID to the gate, the same key that allowed and notify use.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> REQUESTS.disconnect(handler.method_32311().method_5667()));
        // Each client-to-server type is registered before its receiver is attached, which Fabric
        // requires. Server-to-client types only need registering before the first send.
        PayloadTypeRegistry.playC2S().register(FeatureActionPayload.ID, FeatureActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FeatureViewPayload.ID, FeatureViewPayload.CODEC);
        // This receiver has no gate check; the whole payload goes to FeatureService.handle.
        ServerPlayNetworking.registerGlobalReceiver(FeatureActionPayload.ID, (payload, ctx) -> ctx.server().execute(() -> FeatureService.handle(ctx.player(), payload)));
        PayloadTypeRegistry.playC2S().register(StartBattlePayload.ID, StartBattlePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BuyItemPayload.ID, BuyItemPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestShopPayload.ID, RequestShopPayload.CODEC);
        // Catalog requests are throttled under their own CATALOG group, and the reply is a full
        // syncShop.
        ServerPlayNetworking.registerGlobalReceiver(RequestShopPayload.ID, (payload, ctx) -> ctx.server().execute(() -> {
            if (allowed(ctx.player(), PacketRequestGate.Group.CATALOG)) syncShop(ctx.player());
        }));
        PayloadTypeRegistry.playC2S().register(BuyServicePayload.ID, BuyServicePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BuyGachaPayload.ID, BuyGachaPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestLeaderboardPayload.ID, RequestLeaderboardPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CoopResponsePayload.ID, CoopResponsePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StartCoopBattlePayload.ID, StartCoopBattlePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncStreakPayload.ID, SyncStreakPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPointsPayload.ID, SyncPointsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncLeaderboardPayload.ID, SyncLeaderboardPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenShopPayload.ID, OpenShopPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GachaResultPayload.ID, GachaResultPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GlobalAnnouncementPayload.ID, GlobalAnnouncementPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StartDraftPayload.ID, StartDraftPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncBossBarPayload.ID, SyncBossBarPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SelectDraftPickPayload.ID, SelectDraftPickPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RerollDraftPayload.ID, RerollDraftPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PauseDraftPayload.ID, PauseDraftPayload.CODEC);
        // Pause and reroll requests are not gated here. They are forwarded unchanged with the
        // client's selectionId, and for reroll with its expectedPrice as well; any checks on them
        // are left to DraftHandler.
        ServerPlayNetworking.registerGlobalReceiver(PauseDraftPayload.ID, (payload, ctx) ->
                ctx.server().execute(() -> DraftHandler.pauseFromScreen(ctx.player(), payload.selectionId())));
        ServerPlayNetworking.registerGlobalReceiver(RerollDraftPayload.ID, (payload, ctx) ->
                ctx.server().execute(() -> DraftHandler.handleReroll(
                        ctx.player(), payload.selectionId(), payload.expectedPrice())));
        PayloadTypeRegistry.playS2C().register(CoopInvitePayload.ID, CoopInvitePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SetTitlePayload.ID, SetTitlePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenTitleScreenPayload.ID, OpenTitleScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncBountiesPayload.ID, SyncBountiesPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenBountiesPayload.ID, OpenBountiesPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimBountyPayload.ID, ClaimBountyPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncShopPayload.ID, SyncShopPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SpireStatusPayload.ID, SpireStatusPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SpireActionPayload.ID, SpireActionPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(SpireActionPayload.ID, (payload, ctx) -> {
            // The action and entity id are copied out of the payload before the task is queued, so
            // the server-thread task only uses these locals.
            String action = payload.action(); int entityId = payload.npcEntityId();
            ctx.server().execute(() -> {
                if (!allowed(ctx.player(), PacketRequestGate.Group.SPIRE)) return;
                // The entity is looked up by the id the client sent. A null result also fails the
                // instanceof test below, so a missing entity and a wrong-typed one get the same
                // message.
                class_1297 npc = ctx.player().method_51469().method_8469(entityId);
                if (!(npc instanceof SpireNpcEntity)
                        || ctx.player().method_5858(npc) > 64.0) {
                    ctx.player().method_7353(class_2561.method_43470("\u00a7cInvalid or too distant Spire NPC."), false);
                    return;
                }
                // substring(5) removes the five-character "PERK_" prefix, so "PERK_X" passes "X".
                // An action matching none of the three branches is ignored without a reply.
                if (action.startsWith("PERK_")) SpireHandler.choosePerk(ctx.player(), action.substring(5));
                else if ("START".equals(action)) SpireHandler.startNewRun(ctx.player(), npc);
                else if ("ABANDON".equals(action)) {
                    // Abandoning is refused while BattleHandler reports an active challenge.
                    // Otherwise endRun is called with true.
                    if (BattleHandler.hasActiveChallenge(ctx.player())) {
                        ctx.player().method_7353(class_2561.method_43470("\u00a7cFinish the current battle before abandoning your run."), false);
                        return;
                    }
                    SpireHandler.endRun(ctx.player(), true);
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(ClaimBountyPayload.ID, (payload, ctx) -> {
            // The bounty index is not gated or range-checked here; BountyManager.claimBounty gets
            // the raw client value.
            int index = payload.bountyIndex(); ctx.server().execute(() -> BountyManager.claimBounty(ctx.player(), index));
        });
        ServerPlayNetworking.registerGlobalReceiver(SetTitlePayload.ID, (payload, ctx) -> {
            String titleId = payload.selectedTitleId(); ctx.server().execute(() -> {
                if (!allowed(ctx.player(), PacketRequestGate.Group.TITLE)) return;
                // The client's titleId is stored as given, then updateTitle runs, and only then is
                // the confirmation sent.
                PrestigeManager.setPreferredTitle(ctx.player().method_5667(), titleId);
                PrestigeManager.updateTitle(ctx.player()); ctx.player().method_7353(class_2561.method_30163("\u00a7aTitle updated!"), false);
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(BuyItemPayload.ID, (payload, ctx) -> {
            String shopItemId = payload.shopItemId(); ctx.server().execute(() -> {
                class_3222 player = ctx.player();
                if (!allowed(player, PacketRequestGate.Group.PURCHASE)) return;
                // The gate is checked before the shop flag, so a request sent while the shop is
                // disabled still uses the player's PURCHASE allowance.
                if (!CobbleChallengeConfig.enableShop) return;
                CobbleChallengeConfig.ShopItem item = null;
                // Linear search that takes the first config entry whose id equals the requested
                // one. An unknown id leaves item null and the request is dropped without a
                // message.
                for (CobbleChallengeConfig.ShopItem i : CobbleChallengeConfig.shopItems) {
                    if (i.id.equals(shopItemId)) { item = i; break; }
                }
                if (item != null) {
                    // Each check up to the charge returns before any points are removed, which is
                    // why these messages say nothing was charged.
                    if (!ShopPurchaseRules.validItem(item.price, item.quantity)) {
                        player.method_7353(class_2561.method_43470("\u00a7cInvalid shop price or quantity. No points were charged."), false);
                        return;
                    }
                    if (!CobbleChallengeConfig.enabledShopTabs.contains(item.category)) return;
                    class_2960 id = class_2960.method_12829(item.id);
                    // The item id must parse, be in the registry, and give a non-empty stack.
                    // method_12829 yields null when parsing fails, which the first test catches.
                    if (id == null || !class_7923.field_41178.method_10250(id) || new class_1799(class_7923.field_41178.method_10223(id)).method_7960()) {
                        player.method_7353(class_2561.method_43470("\u00a7cThis shop item is unavailable. No points were charged."), false);
                        return;
                    }
                    // The room check uses a one-item probe of the same registry entry, so it
                    // matches existing stacks of that item.
                    if (!hasPurchaseRoom(player, new class_1799(class_7923.field_41178.method_10223(id)), item.quantity)) {
                        player.method_7353(class_2561.method_43470("\u00a7cYour inventory is full. Make room before purchasing."), false);
                        return;
                    }
                    int currentStreak = StreakManager.getStreak(player.method_5667());
                    int finalPrice = CobbleChallengeConfig.getDiscountedPrice(item.price, currentStreak);
                    // removePoints both checks and deducts, and returns false without a charge
                    // when the balance is too low. This makes it the single gate for paying.
                    if (PointManager.removePoints(player.method_5667(), finalPrice)) {
                        class_2960 itemIdentifier = class_2960.method_60654(item.id);
                        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(itemIdentifier), item.quantity);
                        // If method_7394 returns false or leaves part of the stack, what remains
                        // is passed to method_7328, so the paid quantity is not lost.
                        if (!player.method_31548().method_7394(stack) || !stack.method_7960()) player.method_7328(stack, true);
                        // item is reassigned inside the loop, so it is not effectively final and
                        // the lambda cannot capture it; its id is copied into purchasedId first.
                        String purchasedId = item.id; feedback(() -> BountyManager.addProgress(player, BountyType.SHOP_ADDICT, 1, purchasedId));
                        purchaseConfirmed(player, "\u00a7a[+] You bought " + item.quantity + "x " + item.name + " for " + finalPrice + " Pts!");
                    } else player.method_7353(class_2561.method_43470("\u00a7c[!] Not enough points! You need " + finalPrice + " Pts for " + item.name + "."), false);
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(BuyServicePayload.ID, (payload, ctx) -> {
            // Both fields are copied out of the payload before the task is queued.
            String serviceId = payload.serviceId(); int slotIndex = payload.slotIndex(); ctx.server().execute(() -> {
                class_3222 player = ctx.player();
                if (!allowed(player, PacketRequestGate.Group.PURCHASE)) return;
                if (!CobbleChallengeConfig.enableShop || !CobbleChallengeConfig.enabledShopTabs.contains("services")) return;
                // Slots 0 to 5 are the six party positions, and messages show them one-based, so
                // slotIndex 2 appears as "Slot 3". Services are refused during an active challenge
                // or a pending draft.
                if (slotIndex < 0 || slotIndex > 5 || BattleHandler.hasActiveChallenge(player) || DraftHandler.hasPendingDraft(player.method_5667())) {
                    player.method_7353(class_2561.method_43470("\u00a7cServices require a valid party slot outside a battle or draft."), false);
                    return;
                }
                int cost = 0; String serviceName = "";
                if (serviceId.equals("max_ivs")) { cost = CobbleChallengeConfig.priceMaxIVs; serviceName = "Max IVs"; }
                else if (serviceId.equals("reset_evs")) { cost = CobbleChallengeConfig.priceResetEVs; serviceName = "Reset EVs"; }
                else if (serviceId.equals("shinyfy")) { cost = CobbleChallengeConfig.priceShinyfy; serviceName = "Shinyfy"; }
                else return;
                int currentPoints = PointManager.getPoints(player.method_5667());
                int currentStreak = StreakManager.getStreak(player.method_5667());
                int finalCost = CobbleChallengeConfig.getDiscountedPrice(cost, currentStreak);
                // The balance is checked before charging, so the empty-slot and already-shiny
                // replies below cost nothing.
                if (currentPoints >= finalCost) {
                    PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
                    Pokemon pokemon = party.get(slotIndex);
                    if (pokemon == null) { player.method_7353(class_2561.method_43470("\u00a7c[!] No Pok\u00e9mon in party slot " + (slotIndex + 1) + "!"), false); return; }
                    if (serviceId.equals("shinyfy") && pokemon.getShiny()) { player.method_7353(class_2561.method_43470("\u00a7c[!] " + pokemon.getSpecies().getName() + " is already Shiny!"), false); return; }
                    // Snapshot used to restore the Pokemon if applying the service fails
                    class_2487 beforeService = pokemon.saveToNBT(player.method_56673(), new class_2487());
                    if (PointManager.removePoints(player.method_5667(), finalCost)) {
                        try {
                            // 31 is the top of the IV range, so every stat gets the maximum. The
                            // EV branch sets all six stats to 0.
                            if (serviceId.equals("max_ivs")) { pokemon.getIvs().set(Stats.HP, 31); pokemon.getIvs().set(Stats.ATTACK, 31); pokemon.getIvs().set(Stats.DEFENCE, 31); pokemon.getIvs().set(Stats.SPECIAL_ATTACK, 31); pokemon.getIvs().set(Stats.SPECIAL_DEFENCE, 31); pokemon.getIvs().set(Stats.SPEED, 31); }
                            else if (serviceId.equals("reset_evs")) { pokemon.getEvs().set(Stats.HP, 0); pokemon.getEvs().set(Stats.ATTACK, 0); pokemon.getEvs().set(Stats.DEFENCE, 0); pokemon.getEvs().set(Stats.SPECIAL_ATTACK, 0); pokemon.getEvs().set(Stats.SPECIAL_DEFENCE, 0); pokemon.getEvs().set(Stats.SPEED, 0); }
                            else if (serviceId.equals("shinyfy")) { pokemon.setShiny(true); }
                            // The changed Pokemon is written back into the same slot.
                            party.set(slotIndex, pokemon);
                        } catch (Exception e) {
                            // Rollback order: restore from the snapshot, write the slot back, then
                            // refund the same discounted amount that was taken.
                            CobbleChallengeMod.LOGGER.error("Failed to apply service", e);
                            try {
                                pokemon.loadFromNBT(player.method_56673(), beforeService);
                                party.set(slotIndex, pokemon);
                                PointManager.addPoints(player.method_5667(), finalCost);
                                player.method_7353(class_2561.method_43470("\u00a7cService failed. Your Pokemon was restored and the price refunded."), false);
                            } catch (Exception rollbackFailure) {
                                // If the restore or refund throws, no refund is attempted, and the
                                // player is told so.
                                CobbleChallengeMod.LOGGER.error("Cannot roll back shop service for player " + player.method_5667(), rollbackFailure);
                                player.method_7353(class_2561.method_43470("\u00a7cService recovery failed. Contact an administrator before retrying; no automatic refund was issued."), false);
                            }
                            return;
                        }
                        purchaseConfirmed(player, "\u00a7a[+] Service applied to " + pokemon.getSpecies().getName() + " (Slot " + (slotIndex + 1) + "): " + serviceName + " for " + finalCost + " Pts!");
                    }
                } else player.method_7353(class_2561.method_43470("\u00a7c[!] Not enough points! You need " + finalCost + " Pts."), false);
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(BuyGachaPayload.ID, (payload, ctx) -> {
            ctx.server().execute(() -> {
                class_3222 player = ctx.player();
                if (!allowed(player, PacketRequestGate.Group.PURCHASE)) return;
                if (!CobbleChallengeConfig.enableShop || !CobbleChallengeConfig.enabledShopTabs.contains("gacha")) return;
                // A full inventory (method_7376 returning -1) stops the request before the pool is
                // checked or points are taken.
                if (player.method_31548().method_7376() == -1) {
                    player.method_7353(class_2561.method_43470("\u00a7c[!] Your inventory is full! Please make space before opening Mystery Boxes."), false);
                    return;
                }
                int cost = CobbleChallengeConfig.priceMysteryBox;
                List<CobbleChallengeConfig.GachaReward> configuredPool = CobbleChallengeConfig.gachaRewards;
                // The whole pool is checked before charging: a negative cost, a null or empty
                // pool, or any reward that is null, has a null id, or fails validReward rejects
                // the request. A cost of 0 is allowed.
                if (cost < 0 || configuredPool == null || configuredPool.isEmpty()
                        || configuredPool.stream().anyMatch(r -> r == null || r.id == null
                        || !ShopPurchaseRules.validReward(r.weight, r.minQty, r.maxQty))) {
                    player.method_7353(class_2561.method_43470("\u00a7cInvalid Mystery Box rewards. No points were charged."), false);
                    return;
                }
                if (PointManager.removePoints(player.method_5667(), cost)) {
                    Random rnd = new Random();
                    List<CobbleChallengeConfig.GachaReward> pool = CobbleChallengeConfig.gachaRewards;
                    if (pool.isEmpty()) {
                        player.method_7353(class_2561.method_30163("\u00a7c[Error] No gacha rewards configured."), false);
                        PointManager.addPoints(player.method_5667(), cost);
                        return;
                    }
                    // The weights are summed as a long, so large configured weights cannot
                    // overflow an int.
                    long totalWeight = 0;
                    for (CobbleChallengeConfig.GachaReward r : pool) totalWeight += r.weight;
                    // nextLong(bound) needs a positive bound, so a total of zero or less is
                    // refunded before the roll.
                    if (totalWeight <= 0) {
                        player.method_7353(class_2561.method_30163("\u00a7c[Error] Total gacha weight is 0."), false);
                        PointManager.addPoints(player.method_5667(), cost);
                        return;
                    }
                    // Cumulative-weight pick. With weights 70, 25 and 5 the total is 100; a roll
                    // of 82 passes 70 and stops at 95, choosing the second reward. The first
                    // reward is the default.
                    long roll = rnd.nextLong(totalWeight);
                    CobbleChallengeConfig.GachaReward win = pool.get(0);
                    long currentWeight = 0;
                    for (CobbleChallengeConfig.GachaReward r : pool) {
                        currentWeight += r.weight;
                        if (roll < currentWeight) { win = r; break; }
                    }
                    String itemId = win.id;
                    String itemName = win.name != null ? win.name : itemId;
                    // Quantity is drawn inclusively from minQty to maxQty. For example, min 2 and
                    // max 5 gives 2 + nextInt(4), which is 2 to 5. When max is not above min,
                    // minQty is used as is.
                    int qty = win.minQty;
                    if (win.maxQty > win.minQty) qty = win.minQty + rnd.nextInt((win.maxQty - win.minQty) + 1);
                    // An id that fails to parse or is not in the registry falls back to
                    // class_1802.field_8162 instead of throwing.
                    class_2960 gachaIdentifier = class_2960.method_12829(itemId);
                    class_1799 stack = new class_1799(
                        gachaIdentifier != null && class_7923.field_41178.method_10250(gachaIdentifier) ? class_7923.field_41178.method_10223(gachaIdentifier) : class_1802.field_8162,
                        qty
                    );
                    // An empty stack means the reward cannot be handed out, so the cost is
                    // refunded and the new total is sent at once.
                    if (stack.method_7960()) {
                        CobbleChallengeMod.LOGGER.error("[CobbleChallenge] Gacha: unknown item ID '{}' - refunding player!", itemId);
                        PointManager.addPoints(player.method_5667(), cost);
                        ServerPlayNetworking.send(player, new SyncPointsPayload(PointManager.getPoints(player.method_5667())));
                        player.method_7353(class_2561.method_43470("\u00a7c[!] Mystery Box error \u2014 your points have been refunded."), false);
                        return;
                    }
                    // Same leftover handling as item purchases: anything method_7394 does not take
                    // goes to method_7328.
                    if (!player.method_31548().method_7394(stack) || !stack.method_7960()) player.method_7328(stack, true);
                    // Only rewards whose weight is at or below the configured threshold are
                    // announced. The {player} and {item} placeholders are replaced, with the item
                    // name upper-cased using Locale.ROOT.
                    if (CobbleChallengeConfig.enableGlobalAnnouncements && CobbleChallengeConfig.announceGacha && win.weight <= CobbleChallengeConfig.gachaAnnounceWeightThreshold) {
                        String msg = CobbleChallengeConfig.gachaAnnounceMessage.replace("{player}", player.method_5477().getString()).replace("{item}", itemName.toUpperCase(Locale.ROOT));
                        feedback(() -> broadcastAnnouncement(msg, true, player.method_5682()));
                    }
                    // qty is reassigned above, so it is copied into rewardQuantity for the lambda.
                    int rewardQuantity = qty; feedback(() -> ServerPlayNetworking.send(player, new GachaResultPayload(rewardQuantity + "x " + itemName)));
                    purchaseConfirmed(player, "\u00a76\u2728 GACHA! \u00a7eYou won " + qty + "x " + itemName + "!");
                } else player.method_7353(class_2561.method_43470("\u00a7c[!] Not enough points! You need " + cost + " Pts for the Mystery Box."), false);
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(StartBattlePayload.ID, (payload, ctx) -> {
            // All six payload fields are copied before the task is queued. The client-chosen
            // options go to BattleHandler unchanged once the NPC check passes.
            int level = payload.level(); int npcEntityId = payload.npcEntityId(); boolean maxIVs = payload.maxIVs(); boolean allowLegendaries = payload.allowLegendaries(); boolean levelSync = payload.levelSync(); boolean doubleBattle = payload.doubleBattle(); ctx.server().execute(() -> {
                if (!allowed(ctx.player(), PacketRequestGate.Group.START)) return;
                class_1297 npcEntity = ctx.player().method_37908().method_8469(npcEntityId);
                // ChallengeNpcRules.canChallenge gets the player, the looked-up entity (which may
                // be null) and the level, and decides whether the battle may start.
                if (!ChallengeNpcRules.canChallenge(ctx.player(), npcEntity, level)) {
                    ctx.player().method_7353(class_2561.method_43470("\u00a7cInvalid or too distant Challenge NPC."), false);
                    return;
                }
                BattleHandler.startBattle(ctx.player(), level, npcEntity, maxIVs, allowLegendaries, levelSync, doubleBattle);
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(RequestLeaderboardPayload.ID, (payload, ctx) -> {
            int level = payload.level(); ctx.server().execute(() -> {
                class_3222 player = ctx.player(); if (!allowed(player, PacketRequestGate.Group.LEADERBOARD)) return;
                // Only multiples of ten from 10 to 100 are served, which gives ten boards. Any
                // other level is ignored without a reply.
                if (level >= 10 && level <= 100 && level % 10 == 0) {
                    List<LeaderboardManager.LeaderboardEntry> entries = LeaderboardManager.getTopTen(level);
                    // The rank is looked up by the value of method_5845, not by the UUID that the
                    // other handlers use.
                    int rank = LeaderboardManager.getPlayerRank(level, player.method_5845());
                    ServerPlayNetworking.send(player, new SyncLeaderboardPayload(level, entries, rank));
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(SelectDraftPickPayload.ID, (payload, ctx) -> {
            // Draft picks and co-op replies are not gated; the player is captured on the
            // networking thread and the handling is left to the managers.
            int index = payload.index(); class_3222 player = ctx.player(); ctx.server().execute(() -> DraftHandler.handlePick(player, index, payload.selectionId()));
        });
        ServerPlayNetworking.registerGlobalReceiver(CoopResponsePayload.ID, (payload, ctx) -> {
            boolean accepted = payload.accepted(); class_3222 player = ctx.player(); ctx.server().execute(() -> CoopInviteManager.handleResponse(player, accepted));
        });
        ServerPlayNetworking.registerGlobalReceiver(StartCoopBattlePayload.ID, (payload, ctx) -> {
            class_3222 host = ctx.player(); ctx.server().execute(() -> {
                // Co-op starts share the START group with solo battles, so they count against the
                // same allowance.
                if (!allowed(host, PacketRequestGate.Group.START)) return;
                if (!CobbleChallengeConfig.enableCoop) {
                    host.method_7353(class_2561.method_43470("\u00a7c[Co-op] Co-op battles are disabled on this server."), false);
                    return;
                }
                class_1297 npc = host.method_51469().method_8469(payload.npcEntityId());
                class_1297 partnerEntity = host.method_51469().method_8469(payload.partnerEntityId());
                // The partner id comes from the client and must resolve, in the host's world, to a
                // class_3222.
                if (!(partnerEntity instanceof class_3222)) {
                    host.method_7353(class_2561.method_43470("\u00a7c[Co-op] Partner player not found nearby."), false);
                    return;
                }
                if (!ChallengeNpcRules.canChallenge(host, npc, payload.level())) {
                    host.method_7353(class_2561.method_43470("\u00a7c[Co-op] NPC not found."), false);
                    return;
                }
                class_3222 partner = (class_3222) partnerEntity;
                // The configured radius is raised to at least 1. The check compares method_5858
                // against its square, so a radius of 16 compares against 256.
                double radius = Math.max(1, CobbleChallengeConfig.coopInviteRadiusBlocks);
                if (host.method_5858(partner) > radius * radius) {
                    host.method_7353(class_2561.method_43470("\u00a7c[Co-op] Partner player is too far away."), false);
                    return;
                }
                // A passed check only sends an invite; the battle itself depends on
                // CoopInviteManager and the partner's reply. No doubleBattle option is passed on
                // this path.
                CoopInviteManager.sendInvite(host, partner, npc, payload.level(), payload.maxIVs(), payload.allowLegendaries(), payload.levelSync());
            });
        });
    }

    /**
     * The payload is built from the config fields current at call time, so each call sends the
     * latest prices, tabs and point settings. A null player is ignored.
     */
    public static void syncShop(class_3222 player) {
        if (player == null) return;
        SyncShopPayload payload = new SyncShopPayload(
            CobbleChallengeConfig.shopItems,
            CobbleChallengeConfig.enabledShopTabs,
            CobbleChallengeConfig.priceMaxIVs,
            CobbleChallengeConfig.priceResetEVs,
            CobbleChallengeConfig.priceShinyfy,
            CobbleChallengeConfig.priceMysteryBox,
            CobbleChallengeConfig.enableShop,
            CobbleChallengeConfig.enableStreaks,
            CobbleChallengeConfig.enableStreakDiscounts,
            CobbleChallengeConfig.pointsBaseReward,
            CobbleChallengeConfig.pointsPerTenLevels,
            CobbleChallengeConfig.pointsLevel100Bonus,
            CobbleChallengeConfig.enableStandardPoints
        );
        ServerPlayNetworking.send(player, payload);
    }

    public static void syncShopToAll(MinecraftServer server) {
        if (server == null) return;
        // Sends each player in method_14571 a separately built shop payload.
        for (class_3222 player : server.method_3760().method_14571()) {
            syncShop(player);
        }
    }

    public static void broadcastAnnouncement(String message, boolean isGold, MinecraftServer server) {
        if (server == null) return;
        // One payload is built and sent to every online player. Its display time comes from
        // announcementDisplayTicks.
        GlobalAnnouncementPayload payload = new GlobalAnnouncementPayload(message, isGold, CobbleChallengeConfig.announcementDisplayTicks);
        for (class_3222 p : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(p, payload);
        }
    }
}
