package com.example.cobblechallenge.logic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Aggregated team facts: types shared by at least three members, highest level, and whether any member fainted. */
public record BattleFacts(Set<String> specialistTypes, int highestLevel, boolean anyFainted) {
    /** Level, health and types of one team member. */
    public record Member(int level, int health, Set<String> types) {}

    public static BattleFacts from(List<Member> members) {
        Map<String, Integer> counts = new HashMap<>();
        // An empty team reports Integer.MAX_VALUE as its highest level, not 0. A non-empty team
        // starts at 0 and takes the maximum.
        int highest = members.isEmpty() ? Integer.MAX_VALUE : 0;
        boolean fainted = false;
        for (Member member : members) {
            highest = Math.max(highest, member.level());
            // Health of zero or below counts as fainted.
            fainted |= member.health() <= 0;
            // Types are lowercased with Locale.ROOT, so "Fire" and "fire" on different members
            // count toward the same type.
            for (String type : member.types()) counts.merge(type.toLowerCase(Locale.ROOT), 1, Integer::sum);
        }
        Set<String> eligible = new HashSet<>();
        // Example: a type on three members qualifies, but one on only two does not.
        counts.forEach((type, count) -> { if (count >= 3) eligible.add(type); });
        return new BattleFacts(Set.copyOf(eligible), highest, fainted);
    }
}
