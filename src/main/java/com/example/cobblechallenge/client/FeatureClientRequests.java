/*
 * Sends a FeatureActionPayload to the server, or shows a local error FeatureScreen when there is
 * no connection or the server cannot receive that payload; weekly and history actions first show a
 * waiting screen.
 */
package com.example.cobblechallenge.client;

import com.example.cobblechallenge.client.gui.FeatureScreen;
import com.example.cobblechallenge.network.FeatureActionPayload;
import com.example.cobblechallenge.network.FeatureViewPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class FeatureClientRequests {
    private FeatureClientRequests() {}

    public static void send(String action, String key, String value) {
        class_310 client = class_310.method_1551();
        // Without the canSend check a send to a server lacking this channel would give the player
        // no feedback.
        if (client.method_1562() == null || !ClientPlayNetworking.canSend(FeatureActionPayload.ID)) {
            client.method_1507(new FeatureScreen(new FeatureViewPayload("error",
                    "The server does not support this menu.\nInstall the same Cobblemon Challenger version on the client and server, then reconnect.", "", "")));
            return;
        }
        // Any action starting with "weekly" maps to kind "weekly", e.g. "weeklyClaim"; only the
        // exact string "history" maps to "history".
        if (action.startsWith("weekly") || action.equals("history")) {
            client.method_1507(new FeatureScreen(new FeatureViewPayload(action.equals("history") ? "history" : "weekly", "Waiting for the server...", "", ""), true));
        }
        ClientPlayNetworking.send(new FeatureActionPayload(action, key, value));
    }
}
