// Stand-in for the trainer API's entry point (the real one comes from the RCT API mod): one trainer registry and battle manager per mod id.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import java.util.HashMap;
import java.util.Map;

public final class RCTApi {
    private static final Map<String, RCTApi> INSTANCES = new HashMap<>();
    private final TrainerRegistry trainerRegistry = new TrainerRegistry();
    private final BattleManager battleManager = new BattleManager();

    private RCTApi() {}

    public static synchronized RCTApi getInstance(String modId) {
        return INSTANCES.computeIfAbsent(modId, id -> new RCTApi());
    }

    public TrainerRegistry getTrainerRegistry() {
        return trainerRegistry;
    }

    public BattleManager getBattleManager() {
        return battleManager;
    }
}
