package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.TeamGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1297;

/**
 * Team styles for standard challenge NPCs. With enableTrainerStyles on, every NPC keeps one
 * Pokémon type, chosen from its UUID, and its teams are drawn from species of that type.
 * Off, or when the style has too few species, the team is TeamGenerator's random one.
 */
public final class TrainerStyles {
    private static final String[] TYPES = {
            "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"};
    /** A type needs at least this many non-legendary species to be a style. */
    private static final int MIN_SPECIES = 3;

    private TrainerStyles() {}

    /** Six Pokémon for a standard challenge against npc; never null. */
    public static Pokemon[] generate(class_1297 npc, int level, boolean maxIVs, boolean allowLegendaries) {
        if (!CobbleChallengeConfig.enableTrainerStyles || npc == null) {
            return TeamGenerator.generateRandomTeam(level, maxIVs, allowLegendaries);
        }
        String style = styleOf(npc);
        List<String> pool = style == null ? List.of() : speciesOfType(style, allowLegendaries);
        if (pool.size() < MIN_SPECIES) return TeamGenerator.generateRandomTeam(level, maxIVs, allowLegendaries);

        // Same path as TeamGenerator: property parse, create, then evolve for the level.
        String ivStr = maxIVs ? " ivs=31" : "";
        String showdownProps = ShowdownBridge.getShowdownProperties(level);
        Random random = new Random();
        List<Pokemon> team = new ArrayList<>();
        for (int attempts = 0; team.size() < 6 && attempts < 36; attempts++) {
            try {
                String species = pool.get(random.nextInt(pool.size()));
                Pokemon pokemon = PokemonProperties.Companion.parse(species + " level=" + level + ivStr + " " + showdownProps).create();
                Pokemon evolved = TeamGenerator.evolveToAppropriateStage(pokemon);
                // An evolution can drop the type (a ground line ending rock/dark), so it must still fit the style.
                if (typesOf(evolved.getPrimaryType(), evolved.getSecondaryType()).contains(style)) team.add(evolved);
            } catch (Exception ignored) {}
        }
        return team.size() == 6 ? team.toArray(new Pokemon[0])
                : TeamGenerator.generateRandomTeam(level, maxIVs, allowLegendaries);
    }

    /**
     * The NPC's type, picked by its UUID among the types with enough non-legendary species, so it
     * stays the same for that NPC whatever the legendary setting. Null when no type has enough.
     */
    private static String styleOf(class_1297 npc) {
        List<String> styles = new ArrayList<>();
        for (String type : TYPES) if (speciesOfType(type, false).size() >= MIN_SPECIES) styles.add(type);
        return styles.isEmpty() ? null : styles.get(Math.floorMod(npc.method_5667().hashCode(), styles.size()));
    }

    private static List<String> speciesOfType(String type, boolean allowLegendaries) {
        List<String> names = new ArrayList<>();
        for (Species species : PokemonSpecies.getImplemented()) {
            Set<String> labels = species.getLabels();
            if (!allowLegendaries && (labels.contains("legendary") || labels.contains("mythical") || labels.contains("ultra_beast"))) continue;
            if (typesOf(species.getPrimaryType(), species.getSecondaryType()).contains(type)) names.add(species.getName().toLowerCase(Locale.ROOT));
        }
        return names;
    }

    private static Set<String> typesOf(ElementalType primary, ElementalType secondary) {
        Set<String> types = new HashSet<>();
        types.add(primary.getName().toLowerCase(Locale.ROOT));
        if (secondary != null) types.add(secondary.getName().toLowerCase(Locale.ROOT));
        return types;
    }
}
