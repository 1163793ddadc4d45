/*
 * Streak eligibility requires level at least 50, sync true, and neither max IVs nor legendaries.
 */
package com.example.cobblechallenge.logic;

public final class StreakRules {
    private StreakRules() {
    }

    public static boolean eligible(int level, boolean sync, boolean maxIvs, boolean legendaries) {
        return level >= 50 && sync && !maxIvs && !legendaries;
    }
}
