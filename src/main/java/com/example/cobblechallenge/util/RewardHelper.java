/*
 * Computes challenge point rewards from a player's level and win streak, and hands out coin and
 * item rewards at streak milestones, with each kind of reward switched on or off by config flags.
 * calculateRewardWithStreak starts from calculateReward and adds a capped percentage on top.
 * giveStreakRewards checks shouldGiveStreakCoins before granting coins, but it grants milestone
 * items whatever the coin flags say. Each grant is logged to BattleHistory, then put into the
 * inventory, with any overflow dropped near the player.
 */
package com.example.cobblechallenge.util;

import com.example.cobblechallenge.logic.BattleHistory;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class RewardHelper {
    private RewardHelper() {}

    /**
     * Coins need both the master switch and the flag for this kind of battle, draft or normal.
     */
    public static boolean shouldGiveBattleCoins(boolean isDraft) {
        return CobbleChallengeConfig.enableRelicCoinRewards &&
                (isDraft
                        ? CobbleChallengeConfig.relicCoinsFromDraftBattles
                        : CobbleChallengeConfig.relicCoinsFromNormalBattles);
    }

    public static boolean shouldGiveStreakCoins() {
        return CobbleChallengeConfig.enableRelicCoinRewards &&
                CobbleChallengeConfig.relicCoinsFromWinStreaks;
    }

    public static int calculateReward(int level) {
        // The sum is done in long so it cannot overflow. Example: level 35 gives (25 / 10) = 2
        // steps, so the result is the base reward plus twice pointsPerTenLevels. Java division
        // truncates toward zero, so levels 1 to 19 add no steps and level 0 subtracts one step.
        long base = CobbleChallengeConfig.pointsBaseReward +
                ((level - 10L) / 10L) * CobbleChallengeConfig.pointsPerTenLevels;

        if (level == 100) {
            base += CobbleChallengeConfig.pointsLevel100Bonus;
        }
        // Clamps the result to the range 1 to Integer.MAX_VALUE, so a negative config value still
        // yields at least one point.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(1L, base));
    }

    /**
     * Apply win-streak scaling to a challenge score (additive percent of the base
     * score, capped at {@code streakBonusMaxPercent}). No-op when the feature is
     * disabled or there is no streak.
     */
    public static int calculateRewardWithStreak(int level, int streak) {
        int base = calculateReward(level);
        if (!CobbleChallengeConfig.enableStreakPointBonus || streak <= 0) return base;
        // Only complete blocks of five wins count. Example: a streak of 12 with 10 percent per
        // five gives 2 * 10 = 20 percent, and a streak of 4 gives 0.
        long bonusPct = ((streak / 5) * (long) CobbleChallengeConfig.streakBonusPercentPerFiveWins);
        if (bonusPct > CobbleChallengeConfig.streakBonusMaxPercent) bonusPct = CobbleChallengeConfig.streakBonusMaxPercent;
        // The sum is done in long before the cast. Example: a base of 50 at 20 percent gives 50 +
        // 50 * 20 / 100 = 60.
        return (int) Math.min(Integer.MAX_VALUE, base + (base * bonusPct / 100L));
    }

    /**
     * Grant streak milestone coin + item rewards.
     */
    public static void giveStreakRewards(class_3222 player, int streak) {
        // Only multiples of five go on. A streak of 0 passes this check but matches no branch
        // below, so nothing is granted.
        if (streak % 5 != 0) return;

        class_2960 coinId = class_2960.method_60655("cobblemon", "relic_coin");

        int bonusCoins = 0;
        class_1799 bonusItem = null;

        if (streak == 5) {
            bonusCoins = 5;
        } else if (streak == 10) {
            bonusCoins = 10;
            bonusItem = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "rare_candy")), 1);
        } else if (streak == 15) {
            bonusCoins = 15;
            bonusItem = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "rare_candy")), 3);
        } else if (streak == 20) {
            bonusCoins = 20;
            bonusItem = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "exp_candy_xl")), 3);
        } else if (streak >= 25) {
            bonusCoins = 25;
            bonusItem = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "master_ball")), 1);
        }

        if (bonusCoins > 0 && shouldGiveStreakCoins()) {
            // The history entry is written before the insert, so it is logged even when the stack
            // ends up dropped.
            BattleHistory.reward(player.method_5667(), bonusCoins + " streak Relic Coins");
            class_1799 coinStack = new class_1799(class_7923.field_41178.method_10223(coinId), bonusCoins);
            // Whatever the inventory insert leaves in the stack is dropped for the player instead of
            // being lost.
            if (!player.method_31548().method_7394(coinStack) || !coinStack.method_7960()) player.method_7328(coinStack, true);
            player.method_7353(class_2561.method_43470("§6§l+ " + bonusCoins + " Bonus Relic Coins for " + streak + " win streak!"), false);
        }

        if (bonusItem != null) {
            // The log label is the stack count followed by the item's registry id.
            BattleHistory.reward(player.method_5667(), bonusItem.method_7947() + "x " + class_7923.field_41178.method_10221(bonusItem.method_7909()));
            if (!player.method_31548().method_7394(bonusItem) || !bonusItem.method_7960()) player.method_7328(bonusItem, true);
            player.method_7353(class_2561.method_43470("§b§l+ You received a special reward for your streak!"), false);
        }
    }

}
