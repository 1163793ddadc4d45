// Stand-in for the trainer API's trainer registry (the real one comes from the RCT API mod): trainers by id.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_3222;

public final class TrainerRegistry {
    private final Map<String, Trainer> trainers = new HashMap<>();

    // A later registration under the same id replaces the earlier one.
    public TrainerNPC registerNPC(String id, TrainerNPC trainer) {
        trainers.put(id, trainer);
        return trainer;
    }

    public TrainerPlayer registerPlayer(String id, class_3222 player) {
        TrainerPlayer trainer = new TrainerPlayer(player);
        trainers.put(id, trainer);
        return trainer;
    }

    public <T extends Trainer> T getById(String id, Class<T> type) {
        Trainer trainer = trainers.get(id);
        return type.isInstance(trainer) ? type.cast(trainer) : null;
    }

    public Trainer unregisterById(String id) {
        return trainers.remove(id);
    }
}
