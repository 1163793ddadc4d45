package com.example.cobblechallenge.logic;

/**
 * Pure reroll pricing rules.
 */
public final class DraftRerollRules {
    private DraftRerollRules() {}

    /**
     * Returns the deterministic 64-bit doubling cost, saturating only beyond Integer.MAX_VALUE.
     */
    public static int price(int base, int alreadyPaid) {
        // A base of zero or less makes rerolls free.
        if (base <= 0) return 0;
        if (alreadyPaid >= 31) return Integer.MAX_VALUE;
        // The price doubles per reroll paid: base 100 after 3 paid is 800. It caps at
        // Integer.MAX_VALUE, and a negative count counts as 0.
        return (int) Math.min(Integer.MAX_VALUE, (long) base << Math.max(0, alreadyPaid));
    }

    /**
     * True when the deterministic cost fits a signed 32-bit int.
     */
    public static boolean priceRepresentable(int base, int alreadyPaid) {
        // Stricter than price: a negative base or a negative count gives false. A base of 0 is
        // always representable.
        return base == 0 || base > 0 && alreadyPaid >= 0 && alreadyPaid < 31 && (long) base << alreadyPaid <= Integer.MAX_VALUE;
    }

    /** Reroll costs currency only when enabled, priced, funded and still exactly priced. */
    public static boolean canPay(boolean enabled, int balance, int price, int expectedPrice) {
        // The price must equal the one the player was shown, so a stale price cannot be paid.
        return enabled && price >= 0 && expectedPrice == price && balance >= price;
    }

    /** Compares offer identities. */
    public static boolean sameOffer(long current, long requested) { return current == requested; }
}
