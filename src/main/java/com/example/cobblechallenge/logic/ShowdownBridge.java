/*
 * Assigns battle gimmicks to a generated trainer team and returns nothing when the mega_showdown
 * mod is not both enabled in config and loaded. createGimmicks picks how many slots to fill from
 * the team level. It then fills them in a fixed order: Dynamax on the last slot, then Tera, then
 * one Mega or Z-Move holder. A per-call boolean array keeps any member from getting two of these.
 * Dynamax and Tera are written into the returned GimmicksMap, while Mega stones and Z-crystals are
 * swapped straight into the chosen Pokemon's held item slot.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.gitlab.srcmc.rctapi.api.models.Gimmicks;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;

import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Gimmick setup for generated trainer teams; every path produces nothing unless the mega_showdown
 * mod is loaded and enabled in config.
 */
public class ShowdownBridge {
    /**
     * Used both for the mod-loaded check and as the namespace of every stone and crystal id looked
     * up below.
     */
    private static final String MOD_ID = "mega_showdown";
    private static final Random RANDOM = new Random();

    /**
     * Both conditions must hold: the config flag alone is not enough if the mod is absent, and the
     * mod alone is not enough if the flag is off.
     */
    public static boolean isShowdownEnabled() {
        return CobbleChallengeConfig.enableMegaShowdown && FabricLoader.getInstance().isModLoaded(MOD_ID);
    }

    /**
     * Returns an empty map when gimmicks are off or the team is empty; the empty-team guard also
     * keeps team.length - 1 from becoming -1 below.
     */
    public static TrainerNPC.GimmicksMap createGimmicks(Pokemon[] team, int level, TrainerBag bag) {
        TrainerNPC.GimmicksMap map = new TrainerNPC.GimmicksMap();
        if (!isShowdownEnabled() || team.length == 0)
            return map;

        int megaZSlots = 0;
        int teraSlots = 0;
        int dynamaxSlots = 0;

        // Scaled Gimmick Slots based on level
        if (level >= 100) {
            megaZSlots = 1;
            teraSlots = 1;
            dynamaxSlots = 1;
        } else if (level >= 80) {
            megaZSlots = 1;
            teraSlots = 1;
        } else if (level >= 50) {
            megaZSlots = 1;
        }

        // Marks members already given a gimmick in this call, so Dynamax, Tera and Mega/Z always
        // land on different members.
        boolean[] hasGimmick = new boolean[team.length];

        // 1. Assign Dynamax to Ace
        if (dynamaxSlots > 0) {
            // The last team slot is treated as the ace; with a one-member team at level 100 it
            // takes Dynamax and the later searches find no free slot.
            int aceIndex = team.length - 1;
            assignDynamax(map, team[aceIndex]);
            hasGimmick[aceIndex] = true;
        }

        // 2. Assign Tera
        if (teraSlots > 0) {
            // Tera favors the ace, so at level 80 to 99 the last slot gets Tera; at level 100 the
            // ace already holds Dynamax, so a random free member is picked instead.
            int index = findBestCandidate(team, hasGimmick, true);
            if (index != -1) {
                assignTera(map, team[index]);
                hasGimmick[index] = true;
            }
        }

        // 3. Assign Mega/Z-Move
        if (megaZSlots > 0) {
            int index = findBestCandidate(team, hasGimmick, false);
            if (index != -1) {
                // Mega and Z-Move are set as a held item on the Pokemon rather than in the map;
                // the member counts as used even if neither item exists.
                if (!tryAssignMega(team[index])) {
                    assignZMove(team[index]);
                }
                hasGimmick[index] = true;
            }
        }

        return map;
    }

    /**
     * Returns the ace index if requested and free, otherwise tries up to 20 random indices, then
     * scans in order for the first free slot; returns -1 only when every slot is taken.
     */
    private static int findBestCandidate(Pokemon[] team, boolean[] hasGimmick, boolean favorAce) {
        if (favorAce && !hasGimmick[team.length - 1]) {
            return team.length - 1;
        }
        for (int attempts = 0; attempts < 20; attempts++) {
            int r = RANDOM.nextInt(team.length);
            if (!hasGimmick[r])
                return r;
        }
        for (int i = 0; i < team.length; i++) {
            if (!hasGimmick[i])
                return i;
        }
        return -1;
    }

    private static void assignDynamax(TrainerNPC.GimmicksMap map, Pokemon p) {
        Gimmicks current = map.of(p);
        // The arguments are tera type, dynamax and gmax, so this keeps any existing Tera type and
        // turns on both Dynamax flags.
        map.to(p, new Gimmicks(current.tera(), true, true));
    }

    private static void assignTera(TrainerNPC.GimmicksMap map, Pokemon p) {
        String typeName = "normal";
        // Uses the primary type about 70% of the time; otherwise, or when the primary type is
        // null, it picks uniformly from the 18 listed types.
        if (RANDOM.nextInt(100) < 70 && p.getPrimaryType() != null) {
            typeName = p.getPrimaryType().getName().toLowerCase();
        } else {
            String[] types = {"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
                    "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"};
            typeName = types[RANDOM.nextInt(types.length)];
        }

        Gimmicks current = map.of(p);
        map.to(p, new Gimmicks(typeName, current.dynamax(), current.gmax()));
    }

    private static boolean tryAssignMega(Pokemon p) {
        String species = p.getSpecies().getName().toLowerCase(java.util.Locale.ROOT);
        // By default the stone id is the lowercased species name plus "ite", for example "absol"
        // becomes "absolite"; the checks below replace that name for the listed species.
        String stonePath = species + "ite";

        if (species.equals("charizard"))
            stonePath = RANDOM.nextBoolean() ? "charizardite_x" : "charizardite_y";
        if (species.equals("mewtwo"))
            stonePath = RANDOM.nextBoolean() ? "mewtwonite_x" : "mewtwonite_y";
        if (species.equals("lucario"))
            stonePath = "lucarionite";
        if (species.equals("pidgeot"))
            stonePath = "pidgeotite";
        if (species.equals("slowbro"))
            stonePath = "slowbronite";
        if (species.equals("aggron"))
            stonePath = "aggronite";
        if (species.equals("alakazam"))
            stonePath = "alakazite";
        if (species.equals("gengar"))
            stonePath = "gengarite";
        if (species.equals("gyarados"))
            stonePath = "gyaradosite";
        if (species.equals("steelix"))
            stonePath = "steelixite";
        if (species.equals("scizor"))
            stonePath = "scizorite";
        if (species.equals("houndoom"))
            stonePath = "houndoominite";
        if (species.equals("tyranitar"))
            stonePath = "tyranitarite";
        if (species.equals("gardevoir"))
            stonePath = "gardevoirite";
        if (species.equals("mawile"))
            stonePath = "mawilite";
        if (species.equals("medicham"))
            stonePath = "medichamite";
        if (species.equals("manectric"))
            stonePath = "manectite";
        if (species.equals("banette"))
            stonePath = "banettite";
        if (species.equals("absol"))
            stonePath = "absolite";
        if (species.equals("garchomp"))
            stonePath = "garchompite";
        if (species.equals("abomasnow"))
            stonePath = "abomasite";
        if (species.equals("beedrill"))
            stonePath = "beedrillite";

        // The stone is given only when the id exists under the mod namespace; a single-count stack
        // replaces the held item, and false tells the caller to try a Z-crystal.
        class_2960 stoneId = class_2960.method_60655(MOD_ID, stonePath);
        if (class_7923.field_41178.method_10250(stoneId)) {
            p.swapHeldItem(new class_1799(class_7923.field_41178.method_10223(stoneId), 1), false, false);
            return true;
        }
        return false;
    }

    private static void assignZMove(Pokemon p) {
        String type = "normal";
        // A null primary type falls back to "normal", which maps to normalium_z.
        if (p.getPrimaryType() != null) {
            type = p.getPrimaryType().getName().toLowerCase(java.util.Locale.ROOT);
        }

        String crystalPath = getZCrystalForType(type);
        class_2960 crystalId = class_2960.method_60655(MOD_ID, crystalPath);

        if (class_7923.field_41178.method_10250(crystalId)) {
            p.swapHeldItem(new class_1799(class_7923.field_41178.method_10223(crystalId), 1), false, false);
        } else {
            // Use Normalium Z as a catch-all fallback.
            class_2960 normalZ = class_2960.method_60655(MOD_ID, "normalium_z");
            // If neither the typed crystal nor normalium_z exists, the Pokemon is left holding
            // whatever it had.
            if (class_7923.field_41178.method_10250(normalZ)) {
                p.swapHeldItem(new class_1799(class_7923.field_41178.method_10223(normalZ), 1), false, false);
            }
        }
    }

    private static String getZCrystalForType(String type) {
        return switch (type) {
            case "fire" -> "firium_z";
            case "water" -> "waterium_z";
            case "grass" -> "grassium_z";
            case "electric" -> "electrium_z";
            case "ice" -> "icium_z";
            case "fighting" -> "fightinium_z";
            case "poison" -> "poisonium_z";
            case "ground" -> "groundium_z";
            case "flying" -> "flyinium_z";
            case "psychic" -> "psychium_z";
            case "bug" -> "buginium_z";
            case "rock" -> "rockium_z";
            case "ghost" -> "ghostium_z";
            case "dragon" -> "dragonium_z";
            case "dark" -> "darkinium_z";
            case "steel" -> "steelium_z";
            case "fairy" -> "fairium_z";
            default -> "normalium_z";
        };
    }

    /**
     * Returns the extra property text only at level 100 or above with gimmicks enabled; every
     * other case yields an empty string.
     */
    public static String getShowdownProperties(int level) {
        if (!isShowdownEnabled())
            return "";
        if (level >= 100) {
            return " dynamax_level=10 gmax=true";
        }
        return "";
    }
}
