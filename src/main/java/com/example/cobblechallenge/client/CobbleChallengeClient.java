/*
 * Client-side setup that wires server-to-client payload receivers, entity renderers, an
 * announcement overlay tick and an entity-use hook. Most receivers copy payload fields into static
 * fields on screen classes (points, streak, bounties, gacha result, shop state). When field_1755
 * already holds the matching screen, they also push the new data into it. Other receivers build a
 * fresh screen and pass it to method_1507. Every UI change is queued through
 * context.client().execute, and a disconnect handler resets the shared static state so nothing
 * carries over to the next server.
 */
package com.example.cobblechallenge.client;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.example.cobblechallenge.client.gui.BountyScreen;
import com.example.cobblechallenge.client.gui.ChallengeScreen;
import com.example.cobblechallenge.client.gui.ChallengeShopScreen;
import com.example.cobblechallenge.client.gui.CoopInviteScreen;
import com.example.cobblechallenge.client.gui.DraftScreen;
import com.example.cobblechallenge.client.gui.FeatureScreen;
import com.example.cobblechallenge.client.gui.LeaderboardScreen;
import com.example.cobblechallenge.client.gui.SpireScreen;
import com.example.cobblechallenge.client.gui.TitleScreen;
import com.example.cobblechallenge.client.renderer.ChallengeNpcRenderer;
import com.example.cobblechallenge.client.renderer.DraftNpcRenderer;
import com.example.cobblechallenge.client.renderer.SpireNpcRenderer;
import com.example.cobblechallenge.client.sound.ShopMusicManager;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.network.CoopInvitePayload;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.example.cobblechallenge.network.GachaResultPayload;
import com.example.cobblechallenge.network.GlobalAnnouncementPayload;
import com.example.cobblechallenge.network.OpenBountiesPayload;
import com.example.cobblechallenge.network.OpenShopPayload;
import com.example.cobblechallenge.network.OpenTitleScreenPayload;
import com.example.cobblechallenge.network.SpireStatusPayload;
import com.example.cobblechallenge.network.StartDraftPayload;
import com.example.cobblechallenge.network.SyncBountiesPayload;
import com.example.cobblechallenge.network.SyncLeaderboardPayload;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.network.SyncShopPayload;
import com.example.cobblechallenge.network.SyncStreakPayload;
import com.example.cobblechallenge.registry.ModEntities;
import com.example.cobblechallenge.util.ChallengeNpcRules;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1109;
import net.minecraft.class_1269;
import net.minecraft.class_3417;

public class CobbleChallengeClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {

        // The statics outlive the connection, so without this reset a new server would first show
        // the previous session's points, streak, bounties and gacha reward until its own sync
        // payloads arrive.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClientShopState.reset();
            ChallengeScreen.currentClientPoints = 0;
            ChallengeScreen.currentClientStreak = 0;
            ChallengeShopScreen.lastGachaReward = null;
            ChallengeShopScreen.lastGachaTick = 0;
            BountyScreen.latestBounties = List.of();
            AnnouncementOverlay.clear();
            ShopMusicManager.stopMusic();
        });

        // The "battle_started" kind is a close signal rather than content: it passes null to
        // method_1507 only when a FeatureScreen is current, so any other screen is left alone.
        // Every other kind builds a new FeatureScreen from the payload.
        ClientPlayNetworking.registerGlobalReceiver(FeatureViewPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (payload.kind().equals("battle_started")) {
                    if (context.client().field_1755 instanceof FeatureScreen) context.client().method_1507(null);
                } else {
                    context.client().method_1507(new FeatureScreen(payload));
                }
            });
        });

        EntityRendererRegistry.register(ModEntities.CHALLENGE_NPC, ChallengeNpcRenderer::new);
        EntityRendererRegistry.register(ModEntities.DRAFT_NPC, DraftNpcRenderer::new);
        EntityRendererRegistry.register(ModEntities.SPIRE_NPC, SpireNpcRenderer::new);

        AnnouncementOverlay.register();
        ClientTickEvents.END_CLIENT_TICK.register(client -> AnnouncementOverlay.clientTick());

        // Cases this hook does not handle return field_5811; field_5812 is returned only after a
        // challenge screen has been opened. The first check returns early unless world.field_9236
        // is true.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!world.field_9236) return class_1269.field_5811;

            // Temporary and master challenge NPCs are excluded, so using them returns field_5811
            // and opens no screen.
            if (entity instanceof ChallengeNpcEntity challenge) {
                if (challenge.isTemporary()) return class_1269.field_5811;
                if (challenge.isMaster()) return class_1269.field_5811;
                ClientInteractions.openChallengeScreen(entity, challenge.getFixedLevel());
                return class_1269.field_5812;
            }

            // Cobblemon NPCs open the same screen only when ChallengeNpcRules.fixedLevel gives a
            // tier of zero or more; a result of -1, for example, fails the check and falls to the
            // final return.
            if (entity instanceof NPCEntity npc && npc.getNpc() != null) {
                int tier = ChallengeNpcRules.fixedLevel(npc);
                if (tier >= 0) {
                    ClientInteractions.openChallengeScreen(entity, tier);
                    return class_1269.field_5812;
                }
            }

            return class_1269.field_5811;
        });

        // The value is read in the network callback and only the assignment is deferred to the
        // client thread through execute.
        ClientPlayNetworking.registerGlobalReceiver(SyncStreakPayload.ID, (payload, context) -> {
            int streak = payload.streak();
            context.client().execute(() -> ChallengeScreen.currentClientStreak = streak);
        });

        // Points go both to the static used by ChallengeScreen and, if a ChallengeShopScreen is
        // current, to that instance through updatePoints, so an open shop shows the new balance at
        // once.
        ClientPlayNetworking.registerGlobalReceiver(SyncPointsPayload.ID, (payload, context) -> {
            int points = payload.points();
            context.client().execute(() -> {
                ChallengeScreen.currentClientPoints = points;
                var screen = context.client().field_1755;
                if (screen instanceof ChallengeShopScreen shop) {
                    shop.updatePoints(points);
                }
            });
        });

        // Builds a new ChallengeShopScreen with both constructor arguments null, whatever
        // field_1755 held before.
        ClientPlayNetworking.registerGlobalReceiver(OpenShopPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                context.client().method_1507(new ChallengeShopScreen(null, null));
            });
        });

        // Leaderboard data is dropped if no LeaderboardScreen is current when it arrives, since
        // nothing here caches it.
        ClientPlayNetworking.registerGlobalReceiver(SyncLeaderboardPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                var screen = context.client().field_1755;
                if (screen instanceof LeaderboardScreen leaderboard) {
                    leaderboard.updateData(payload.level(), payload.entries(), payload.playerRank());
                }
            });
        });

        // Stores the reward and zeroes lastGachaTick together, the same pair the disconnect
        // handler clears.
        ClientPlayNetworking.registerGlobalReceiver(GachaResultPayload.ID, (payload, context) -> {
            String reward = payload.reward();
            context.client().execute(() -> {
                ChallengeShopScreen.lastGachaReward = reward;
                ChallengeShopScreen.lastGachaTick  = 0;
            });
        });

        // Fields are copied before execute; on the client thread the overlay is shown and
        // class_3417.field_15195 is played through method_1483 with the value 1.0f.
        ClientPlayNetworking.registerGlobalReceiver(GlobalAnnouncementPayload.ID, (payload, context) -> {
            String text       = payload.message();
            boolean gold      = payload.isGold();
            int durationTicks = payload.durationTicks();
            context.client().execute(() -> {
                AnnouncementOverlay.show(text, gold, durationTicks);
                context.client().method_1483().method_4873(
                        class_1109.method_4758(class_3417.field_15195, 1.0f));
            });
        });

        // A DraftScreen that is already current gets its options replaced in place, so repeated
        // payloads during one draft reuse the screen; otherwise a new DraftScreen is built.
        ClientPlayNetworking.registerGlobalReceiver(StartDraftPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                var screen = context.client().field_1755;
                if (screen instanceof DraftScreen draftScreen) {
                    draftScreen.updateOptions(payload);
                } else {
                    context.client().method_1507(new DraftScreen(payload));
                }
            });
        });

        // Each invite builds a new CoopInviteScreen from the host name and level, regardless of
        // what field_1755 currently holds.
        ClientPlayNetworking.registerGlobalReceiver(CoopInvitePayload.ID, (payload, context) -> {
            context.client().execute(() ->
                context.client().method_1507(new CoopInviteScreen(payload.hostName(), payload.level())));
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenTitleScreenPayload.ID, (payload, context) -> {
            context.client().execute(() ->
                context.client().method_1507(new TitleScreen(
                    payload.currentPreferred(), payload.unlockedTitles())));
        });

        // The list is kept in the static field even when no BountyScreen is current; a current one
        // is then asked to refresh.
        ClientPlayNetworking.registerGlobalReceiver(SyncBountiesPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                BountyScreen.latestBounties = payload.bounties();
                var screen = context.client().field_1755;
                if (screen instanceof BountyScreen bs) bs.refresh();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenBountiesPayload.ID, (payload, context) -> {
            context.client().execute(() -> context.client().method_1507(new BountyScreen(null)));
        });

        // Each status payload builds a fresh SpireScreen from all five fields; unlike the draft
        // receiver there is no in-place update.
        ClientPlayNetworking.registerGlobalReceiver(SpireStatusPayload.ID, (payload, context) -> {
            context.client().execute(() ->
                context.client().method_1507(new SpireScreen(
                    payload.hasActiveRun(), payload.currentFloor(),
                    payload.bestFloor(), payload.npcEntityId(), payload.perkPending())));
        });

        // Applies the payload to ClientShopState first, and only then calls refreshCatalog on a
        // current ChallengeShopScreen, the same store-then-refresh order used for bounties.
        ClientPlayNetworking.registerGlobalReceiver(SyncShopPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientShopState.apply(payload);
                var screen = context.client().field_1755;
                if (screen instanceof ChallengeShopScreen shop) shop.refreshCatalog();
            });
        });
    }
}
