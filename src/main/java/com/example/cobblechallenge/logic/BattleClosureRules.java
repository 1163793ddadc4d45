package com.example.cobblechallenge.logic;

import java.util.UUID;

public final class BattleClosureRules {
    private BattleClosureRules() {}

    /** Cleanup is allowed when no battle is current, or when the current battle is the expected one and has ended. */
    public static boolean canClean(UUID expectedBattle, UUID currentBattle, boolean currentEnded) {
        // A null expected battle never allows cleanup. Example: expected A with current A not yet
        // ended gives false, and current B gives false.
        return expectedBattle != null && (currentBattle == null || expectedBattle.equals(currentBattle) && currentEnded);
    }
}
