package com.example.cobblechallenge.client;

import com.example.cobblechallenge.client.gui.ChallengeScreen;

import net.minecraft.class_1297;
import net.minecraft.class_310;

/** Client-side reactions to right-clicking challenge NPCs. */
public final class ClientInteractions {
    private ClientInteractions() {}

    /** Opens the challenge screen for the NPC; level 0 lets the player choose any level. */
    public static void openChallengeScreen(class_1297 entity, int level) {
        class_310.method_1551().method_1507(new ChallengeScreen(entity, level));
    }
}
