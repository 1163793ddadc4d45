/*
 * Draws challenge NPCs with the player model and one fixed skin. The renderer is built once from
 * the entity renderer context. It then returns the same texture for every NPC it draws, whatever
 * that NPC's level or master flag, so all challenge NPCs look alike.
 */
package com.example.cobblechallenge.client.renderer;

import com.example.cobblechallenge.entity.ChallengeNpcEntity;

import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_909;

public class ChallengeNpcRenderer extends class_909<ChallengeNpcEntity, class_591<ChallengeNpcEntity>> {

    // Same fixed skin as the Spire Keeper.
    private static final class_2960 TEXTURE = class_2960.method_60655("cobble_challenge",
            "textures/npcs/master_seth/master_seth.png");

    public ChallengeNpcRenderer(class_5617.class_5618 context) {
        // Player model layer with the wide-arm variant
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.5f);
    }

    @Override
    public class_2960 method_3931(ChallengeNpcEntity entity) {
        // The entity is ignored, so this returns one shared texture id and creates no new one for
        // each NPC.
        return TEXTURE;
    }
}
