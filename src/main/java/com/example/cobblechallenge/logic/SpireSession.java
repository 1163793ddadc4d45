/*
 * Holds one player's Spire run state: the floor being fought, a pending perk flag and the perk
 * effects on recovery, reward bonus and enemy level. Perk effects only accumulate, up to fixed
 * caps, while a perk is pending.
 */
package com.example.cobblechallenge.logic;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SpireSession {
    private final UUID playerUUID;
    private int currentFloor;
    private boolean perkPending;
    private int recoveryPercent = 25;
    private int rewardBonus;
    private int riskLevels;

    // Snapshots of Pokemon HP
    private final Map<Integer, Integer> pokemonHpSnapshots;

    public SpireSession(UUID playerUUID) {
        this.playerUUID = playerUUID;
        // The current floor is the one about to be fought, so a new run fights floor 1 first.
        this.currentFloor = 1; // start at floor 1
        this.pokemonHpSnapshots = new ConcurrentHashMap<>();
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public int getCurrentFloor() {
        return currentFloor;
    }

    /**
     * Returns the floor before the current one, so 0 means no floor has been cleared yet.
     */
    public int getClearedFloor() {
        return currentFloor - 1;
    }

    public void incrementFloor() {
        this.currentFloor++;
    }

    public boolean isPerkPending() {
        return perkPending;
    }

    public int getRecoveryPercent() {
        return recoveryPercent;
    }

    public int getRewardBonus() {
        return rewardBonus;
    }

    public int getRiskLevels() {
        return riskLevels;
    }

    public void offerPerk() {
        perkPending = true;
    }

    public boolean choosePerk(String choice) {
        // Accepts only REST, RECOVERY or RISK, and only while a perk is pending, so each offer can
        // be used once.
        if (!perkPending || !java.util.Set.of("REST", "RECOVERY", "RISK").contains(choice))
            return false;
        if (choice.equals("RECOVERY"))
            recoveryPercent = Math.min(50, recoveryPercent + 5);
        if (choice.equals("RISK")) {
            rewardBonus = Math.min(100, rewardBonus + 25);
            riskLevels = Math.min(10, riskLevels + 5);
        }
        perkPending = false;
        return true;
    }

    public Map<Integer, Integer> getPokemonHpSnapshots() {
        return pokemonHpSnapshots;
    }
}
