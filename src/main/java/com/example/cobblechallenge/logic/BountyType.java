/*
 * Lists the eight bounty kinds, each with a display name and a String.format template that
 * getDescription fills from a BountyRecord.
 */
package com.example.cobblechallenge.logic;

public enum BountyType {
    TYPE_SPECIALIST("Type Specialist", "Win with at least 3 %s-type Pokemon."),
    SPEEDRUNNER("Speedrunner", "Win a battle in %s turns or less."),
    UNDERDOG("Underdog", "Win a Level %s challenge using Pokemon at least 10 levels lower."),
    PACIFIST("Pacifist", "Win a battle without any of your Pokemon fainting."),
    DRAFT_MASTER("Draft Master", "Win a Draft Challenge."),
    SHOP_ADDICT("Shop Addict", "Buy %s different items in the Shop."),
    THE_EVOLVED("The Evolved", "Evolve %s Pokemon."),
    DUO_DYNAMIQUE("Dynamic Duo", "Win a Co-op Double Battle.");

    private final String displayName;
    /**
     * Contains at most one %s.
     */
    private final String descriptionTemplate;

    BountyType(String displayName, String descriptionTemplate) {
        this.displayName = displayName;
        this.descriptionTemplate = descriptionTemplate;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * SHOP_ADDICT and THE_EVOLVED show target, since SHOP_ADDICT's param becomes the bought item
     * ids after the first purchase. Other types format param; for example, SPEEDRUNNER with param
     * 10 gives "Win a battle in 10 turns or less." An empty param returns the template as written,
     * which is how PACIFIST, DRAFT_MASTER and DUO_DYNAMIQUE appear.
     */
    public String getDescription(BountyRecord rec) {
        String p = rec.param;
        if (this == SHOP_ADDICT || this == THE_EVOLVED) {
            return String.format(descriptionTemplate, String.valueOf(rec.target));
        }
        return p != null && !p.isEmpty() ? String.format(descriptionTemplate, p) : descriptionTemplate;
    }
}
