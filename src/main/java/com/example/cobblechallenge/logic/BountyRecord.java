package com.example.cobblechallenge.logic;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One daily bounty. Progress stays within 0..target, and claimed implies completed.
 */
public class BountyRecord {
    public BountyType type;
    public String param; // e.g. a type name like "Fire", a numeric condition, or comma-separated unique shop item IDs.
    public int progress;
    public int target;
    public boolean completed;
    public boolean claimed;

    public BountyRecord(BountyType type, String param, int target) {
        this.type = type;
        this.param = param;
        this.progress = 0;
        this.target = target;
        this.completed = false;
        this.claimed = false;
    }

    public void addProgress(int amount) {
        if (!completed && amount > 0) {
            // Widened to long so a huge amount cannot overflow: progress 2 plus Integer.MAX_VALUE
            // clamps to target.
            progress = (int) Math.min(target, (long) progress + amount);
            if (progress >= target) {
                progress = target;
                completed = true;
            }
        }
    }

    /** @return true only the first time an item is recorded for this bounty. */
    public boolean addUniquePurchase(String itemId) {
        if (completed || itemId == null || itemId.isBlank()) return false;
        Set<String> purchased = new LinkedHashSet<>();
        if (param != null) {
            // Only entries containing a colon count as item IDs, so the numeric count first stored
            // in param is dropped.
            for (String value : param.split(",")) {
                if (value.contains(":")) purchased.add(value);
            }
        }
        if (!purchased.add(itemId)) return false;
        param = String.join(",", purchased);
        addProgress(1);
        return true;
    }
}
