package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.TeamGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
    private static Map<Species, Set<String>> speciesTypes = null;
    private static int speciesCount = -1;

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
                if (typesOf(evolved).contains(style)) team.add(evolved);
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
        for (Map.Entry<Species, Set<String>> entry : speciesTypes().entrySet()) {
            Set<String> labels = entry.getKey().getLabels();
            if (!allowLegendaries && (labels.contains("legendary") || labels.contains("mythical") || labels.contains("ultra_beast"))) continue;
            if (entry.getValue().contains(type)) names.add(entry.getKey().getName().toLowerCase(Locale.ROOT));
        }
        return names;
    }

    /**
     * Species have no type list of their own here, so each is created once at level 1 and its
     * types are read. Rebuilt when the number of implemented species changes (a reload).
     */
    private static synchronized Map<Species, Set<String>> speciesTypes() {
        Collection<Species> implemented = PokemonSpecies.getImplemented();
        if (speciesTypes != null && speciesCount == implemented.size()) return speciesTypes;
        Map<Species, Set<String>> map = new HashMap<>();
        for (Species species : implemented) {
            try {
                map.put(species, typesOf(species.create(1)));
            } catch (Exception ignored) {}
        }
        speciesTypes = map;
        speciesCount = implemented.size();
        return speciesTypes;
    }

    private static Set<String> typesOf(Pokemon pokemon) {
        Set<String> types = new HashSet<>();
        types.add(pokemon.getPrimaryType().getName().toLowerCase(Locale.ROOT));
        if (pokemon.getSecondaryType() != null) types.add(pokemon.getSecondaryType().getName().toLowerCase(Locale.ROOT));
        return types;
    }
}
