/*
 * Decides whether a player may claim one of three daily bounties and what the claim pays, tracking
 * each day's claims as a three-bit mask.
 */
package com.example.cobblechallenge.util;

import java.time.LocalDate;

/** Pure monotonic daily bounty claim rules. */
public final class BountyClaimRules {
    public record Claim(PointData.BountyReceipt receipt, int points) {}

    private BountyClaimRules() {}

    /**
     * A receipt from another day counts as no claims, so each new day starts from mask 0.
     */
    public static int mask(PointData.BountyReceipt receipt, String day) {
        return receipt != null && receipt.day().equals(day) ? receipt.mask() : 0;
    }

    /** Return null for an already-claimed index; throw for invalid money or date inputs. */
    public static Claim plan(PointData.BountyReceipt previous, String day, int index, int basePoints, int legacyClaimedMask) {
        LocalDate.parse(day);
        if (index < 0 || index >= 3 || basePoints < 1 || legacyClaimedMask < 0 || legacyClaimedMask > 7) {
            throw new IllegalArgumentException("Invalid bounty claim");
        }
        int oldMask = mask(previous, day) | legacyClaimedMask;
        if ((oldMask & (1 << index)) != 0) return null;
        int newMask = oldMask | (1 << index);
        // Finishing the third bounty adds 2000: with bits 0 and 1 already set and index 2, newMask
        // is 7 and the claim pays basePoints + 2000. addExact throws instead of wrapping.
        int points = Math.addExact(basePoints, newMask == 7 ? 2000 : 0);
        return new Claim(new PointData.BountyReceipt(day, newMask), points);
    }
}
