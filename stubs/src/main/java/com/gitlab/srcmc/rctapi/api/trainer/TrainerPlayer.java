// Stand-in for the trainer API's player trainer (the real one comes from the RCT API mod): a player who battles with their party.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.gitlab.srcmc.rctapi.api.util.Text;
import net.minecraft.class_3222;

public class TrainerPlayer extends Trainer {
    private final class_3222 player;

    public TrainerPlayer(class_3222 player) {
        super(Text.literal(player.method_5477().getString()));
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
